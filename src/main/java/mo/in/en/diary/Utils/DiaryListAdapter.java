/*
 * Binds a list of diary entries, each a string map keyed by names such as date, mood, content and
 * picture, to RecyclerView rows. The constructor reads the theme index from the default shared
 * preferences and caches colors, image options, photo size and the icon font. setEntries supplies
 * the list, and onCreateViewHolder and onBindViewHolder then fill rows from it. Binding splits the
 * picture field into thumbnails loaded through Glide and wires a popup menu whose actions open
 * photos, share text, edit, delete or show the location. Deleting goes through confirmDelete,
 * which removes the database row and then the entry from the same list the caller handed in.
 */
package mo.in.en.diary.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

import mo.in.en.diary.AFApplication;
import mo.in.en.diary.EditDairyActivity;
import mo.in.en.diary.MyLocationActivity;
import mo.in.en.diary.R;
import mo.in.en.diary.ViewPhotosActivity;

public class DiaryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflation, resources, Glide, toasts and starting activities; the constructor casts
     * it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Null until setEntries is called; confirmDelete removes from this very list, so the caller's
     * list shrinks too.
     */
    private List<Map<String, String>> entries;

    private LayoutInflater inflater;
    DisplayImageOptions displayOptions;
    /**
     * Value 1 hides the tag icon in every row; any other value shows it when the entry has a tag.
     */
    int viewMode = 0;
    /**
     * Pixel size from R.dimen.photo_height; each thumbnail is 1.5 times this on each side.
     */
    int photoHeight;
    /**
     * Font icon strings, indexed by mood minus 100.
     */
    TypedArray iconArray;
    /**
     * Row of ThemeColors.COLORS; column 2 colors content, 3 dates and 4 times.
     */
    int themeIndex;
    String dateColor;
    String timeColor;
    Typeface iconFont;

    public DiaryListAdapter(Context context, int viewMode) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // The stored THEME index must be 0 to 3, the rows of COLORS; any other value throws
        // ArrayIndexOutOfBoundsException on the next two lines.
        themeIndex = PreferenceManager.getDefaultSharedPreferences(context).getInt("THEME", 0);
        dateColor = ThemeColors.COLORS[themeIndex][3];
        timeColor = ThemeColors.COLORS[themeIndex][4];
        // Requires context to be an Activity whose Application is AFApplication, or the casts
        // throw ClassCastException.
        displayOptions = ((AFApplication) ((Activity) this.context).getApplication()).getDisplayOptions();
        photoHeight = this.context.getResources().getDimensionPixelSize(R.dimen.photo_height);
        this.viewMode = viewMode;
        // Used only for moods of 100 and above, which render as text glyphs.
        iconFont = TypefaceUtils.loadTypeface(this.context.getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        iconArray = this.context.getResources().obtainTypedArray(R.array.icon_array);
    }

    @Override
    public int getItemCount() {
        // Reporting 0 while entries is null lets the adapter be attached before setEntries.
        return entries == null ? 0 : entries.size();
    }

    /**
     * Appends one square, clickable thumbnail for uri to photoLayout; null or empty uris add
     * nothing, e.g. splitting "-/-a.jpg" yields "" then "a.jpg", and only the second adds a view.
     */
    public void addPhoto(final Map<String, String> entry, String uri, LinearLayout photoLayout) {
        if (uri == null || uri.equals(""))
            return;

        // The converted URL serves as Glide's load target, its cache signature and the selectedUri
        // sent to the viewer.
        final String selectedUri = IconUtils.toFileUrl(uri);
        ImageView pic = new ImageView(context);

        pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        pic.setAdjustViewBounds(true);

        pic.setPadding(4, 4, 4, 4);
        // RGB_565 uses 2 bytes per pixel instead of 4, centerCrop fills the square, and RESOURCE
        // caches the transformed image on disk, keyed by the URL signature.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().signature(new com.bumptech.glide.signature.ObjectKey(selectedUri))
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
        // A half-resolution thumbnail request shows first while the full request loads.
        com.bumptech.glide.Glide.with(context).load(selectedUri).apply(options).thumbnail(0.5f).into(pic);

        // Opens the photo viewer on the clicked picture, passing the entry's whole picture field
        // alongside.
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry itself is kept, since its position shifts when a row above is deleted.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                intent.putExtra("isEdit", false);
                intent.putExtra("selectedUri", selectedUri);
                bundle.putString("picture", entry.get("picture"));
                intent.putExtras(bundle);
                intent.setClass(context, ViewPhotosActivity.class);
                context.startActivity(intent);
            }
        });

        // Square side is photoHeight * 1.5 truncated to int: 100 px gives 150, 101 px gives 151
        // (from 151.5).
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (photoHeight * 1.5),
                (int) (photoHeight * 1.5));
        photoLayout.addView(pic, lp);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Any key read here may be missing, but date, weather_url and mood must be present, since
        // methods are called on them directly.
        final Map<String, String> entry = entries.get(position);
        String date = entry.get("date");

        String weatherUrl = entry.get("weather_url");
        String temp = entry.get("temp");
        String mood = entry.get("mood");
        String content = entry.get("content");
        final String dairyId = entry.get("id");
        String time = entry.get("time");
        String picture = entry.get("picture");
        String location = entry.get("location");
        String tag = entry.get("tag");
        String tagColor = entry.get("tag_color");

        DiaryViewHolder diaryViewHolder = (DiaryViewHolder) viewHolder;
        // Stored for the holder's own listener, which reads entries at this index.
        diaryViewHolder.position = position;

        // Holders are recycled, so each icon is cleared before it is conditionally set; otherwise
        // a row without a tag would keep the previous row's icon.
        diaryViewHolder.tagIcon.setImageDrawable(null);
        if (viewMode != 1) {
            if (tag != null && !tag.equals("")) {
                diaryViewHolder.tagIcon.setImageDrawable(IconUtils.getTintedDrawable(context, R.drawable.tag, tagColor));
            }
        }
        diaryViewHolder.locationIcon.setImageDrawable(null);
        if (location != null && !location.equals("")) {
            // The pin uses a fixed red tint, independent of the theme.
            diaryViewHolder.locationIcon.setImageDrawable(IconUtils.getTintedDrawable(context, R.drawable.location_pin2, "#FA5858"));
        }

        // Shows characters 6 and 7 of date, so "12345678" shows "78"; a date shorter than 8
        // characters throws StringIndexOutOfBoundsException.
        diaryViewHolder.dateText.setText(date.substring(6, 8));
        diaryViewHolder.dateText.setTextColor(Color.parseColor(dateColor));

        diaryViewHolder.weatherIcon.setImageDrawable(null);
        // An empty weather_url leaves the icon cleared; a null one throws, since equals is called
        // on it.
        if (!weatherUrl.equals(""))
            diaryViewHolder.weatherIcon.setImageResource(IconUtils.getWeatherIcon(weatherUrl));

        diaryViewHolder.tempText.setText(temp);
        diaryViewHolder.idText.setText(dairyId);

        diaryViewHolder.moodIcon.setImageDrawable(null);
        // Moods below 100 are drawables, the rest are font icons offset by 100
        if (Integer.parseInt(mood) < 100) {
            // A non-numeric mood makes parseInt throw NumberFormatException; only one of moodIcon
            // and iconText is left visible, so a recycled row never shows both.
            diaryViewHolder.moodIcon.setImageDrawable(IconUtils.getMoodDrawable(context, mood));
            diaryViewHolder.moodIcon.setVisibility(View.VISIBLE);
            diaryViewHolder.iconText.setVisibility(View.GONE);
        } else {
            // Mood "103" selects iconArray index 3; the result must be a valid index into
            // icon_array.
            diaryViewHolder.iconText.setText(iconArray.getString(Integer.parseInt(mood) - 100));
            // Glyph color is fixed, not taken from the theme.
            TypefaceUtils.applyTypeface(diaryViewHolder.iconText, iconFont, "#ff9966");
            diaryViewHolder.moodIcon.setVisibility(View.GONE);
            diaryViewHolder.iconText.setVisibility(View.VISIBLE);
        }

        diaryViewHolder.contentText.setText(content);
        diaryViewHolder.contentText.setTextColor(Color.parseColor(ThemeColors.COLORS[themeIndex][2]));
        diaryViewHolder.timeText.setText(time);
        diaryViewHolder.timeText.setTextColor(Color.parseColor(timeColor));

        // Clearing first keeps photos from a recycled row's previous entry from piling up.
        diaryViewHolder.photoContainer.removeAllViews();
        if (picture != null && !picture.equals("")) {
            // split takes a regex, but "-/-" has no special characters, so "a.jpg-/-b.jpg" yields
            // two thumbnails; trailing empty pieces are dropped by split.
            String pics[] = picture.split("-/-");
            for (int i = 0; i < pics.length; i++)
                addPhoto(entry, pics[i], diaryViewHolder.photoContainer);
        }

        // This listener closes over the entry map rather than the position and is set again on
        // every bind, so it acts on the entry last bound to this holder.
        diaryViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // picture must be non-null here, since equals is called on it; an empty
                        // one shows a toast instead of opening the viewer.
                        if (item.getItemId() == R.id.item01) {
                            if (entry.get("picture").equals("")) {
                                Toast.makeText(context, context.getString(R.string.no_photo), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();

                                // An empty selectedUri, unlike a thumbnail click, names no picture
                                // to open on.
                                intent.putExtra("selectedUri", "");
                                bundle.putString("picture", entry.get("picture"));
                                intent.putExtras(bundle);
                                intent.setClass(context, ViewPhotosActivity.class);
                                context.startActivity(intent);
                            }
                        } else if (item.getItemId() == R.id.item02) {
                            // Any exception while building or launching the chooser is caught and
                            // ignored, so the menu just closes.
                            try {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_title));
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, entry.get("content"));
                                Intent shareIntent = Intent.createChooser(sharingIntent, context.getString(R.string.share_title));
                                context.startActivity(shareIntent);
                            } catch (Exception err) {

                            }
                        } else if (item.getItemId() == R.id.item03) {
                            // Copies every field, including week and tag_id that the row does not
                            // display, so the edit screen gets the full entry.
                            Bundle bundle = new Bundle();

                            bundle.putString("id", entry.get("id"));
                            bundle.putString("content", entry.get("content"));
                            bundle.putString("mood", entry.get("mood"));
                            bundle.putString("weather_url", entry.get("weather_url"));
                            bundle.putString("temp", entry.get("temp"));
                            bundle.putString("date", entry.get("date"));
                            bundle.putString("week", entry.get("week"));
                            bundle.putString("time", entry.get("time"));
                            bundle.putString("picture", entry.get("picture"));
                            bundle.putString("location", entry.get("location"));
                            bundle.putString("tag_id", entry.get("tag_id"));
                            bundle.putString("tag", entry.get("tag"));
                            bundle.putString("tag_color", entry.get("tag_color"));

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(context, EditDairyActivity.class);
                            context.startActivity(intent);
                        } else if (item.getItemId() == R.id.item04) {
                            // Looked up now: the row may have moved since it was bound.
                            confirmDelete(entry.get("id"), entries.indexOf(entry));
                        } else if (item.getItemId() == R.id.item05) {
                            // Null and empty locations both show a toast instead of the map
                            // screen.
                            if (entry.get("location") == null || entry.get("location").equals("")) {
                                Toast.makeText(context, context.getString(R.string.no_location), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(context, MyLocationActivity.class);
                                intent.putExtra("location", entry.get("location"));
                                intent.putExtra("isEditLocation", false);
                                context.startActivity(intent);
                            }
                        }
                        // Returning true marks every item click as handled, including ids not
                        // matched above.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Asks for confirmation before deleting. On OK the database row is deleted first, and then the
     * in-memory entry at position is removed and the removal is notified.
     */
    public void confirmDelete(final String id, final int position) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.confirmation))
                .setMessage(context.getString(R.string.sure_delete))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new helper is made for each deletion, and the row is deleted by id
                        // before the in-memory list changes.
                        DatabaseHelper db = new DatabaseHelper(context);
                        db.deleteDiary(id);

                        // With an int argument this is List.remove by index, not by value;
                        // position must still be a valid index when OK is pressed.
                        entries.remove(position);
                        // The rows after it are rebound too, so the positions their listeners
                        // captured at bind time follow the shift.
                        notifyItemRemoved(position);
                        // With 5 entries and position 1, the list drops to 4 and rows 1 to 3
                        // (count 3) are rebound.
                        notifyItemRangeChanged(position, entries.size() - position);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; nothing is deleted.
                        dialog.cancel();
                    }
                })
                .show();
    }


    /**
     * Stores the caller's list by reference and does not notify; a caller replacing entries after
     * attachment must call a notify method itself.
     */
    public void setEntries(List<Map<String, String>> entries) {
        this.entries = entries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false with parent gives the row its parent's layout params without attaching it;
        // RecyclerView attaches rows itself.
        return new DiaryViewHolder(inflater.inflate(R.layout.acitvity_list_dairy, parent, false));
    }


    /**
     * Caches the row's child views once, so binding skips repeated findViewById lookups.
     */
    class DiaryViewHolder extends RecyclerView.ViewHolder {
        ImageView locationIcon;
        ImageView tagIcon;
        TextView dateText;
        ImageView weatherIcon;
        TextView tempText;
        ImageView moodIcon;
        TextView contentText;
        TextView timeText;
        LinearLayout photoContainer;
        ImageButton menuButton;
        TextView idText;
        TextView iconText;
        /**
         * Index of the entry last bound, written in onBindViewHolder.
         */
        int position;

        /**
         * Every id must exist in acitvity_list_dairy with the view type it is cast to.
         */
        public DiaryViewHolder(View view) {
            super(view);
            iconText = (TextView) view.findViewById(R.id.iconTV);
            locationIcon = (ImageView) view.findViewById(R.id.location);
            tagIcon = (ImageView) view.findViewById(R.id.tag);
            dateText = (TextView) view.findViewById(R.id.date);
            weatherIcon = (ImageView) view.findViewById(R.id.weather);
            tempText = (TextView) view.findViewById(R.id.temp);
            idText = (TextView) view.findViewById(R.id.dairy_id);
            moodIcon = (ImageView) view.findViewById(R.id.mood);
            contentText = (TextView) view.findViewById(R.id.content);
            timeText = (TextView) view.findViewById(R.id.writetime);
            photoContainer = (LinearLayout) view.findViewById(R.id.photoLayout);
            menuButton = (ImageButton) view.findViewById(R.id.popmenu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Map<String, String> entry = entries.get(position);
                            if (item.getItemId() == R.id.item01) {
                                if (entry.get("picture").equals("")) {
                                    Toast.makeText(context, context.getString(R.string.no_photo), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();

                                    intent.putExtra("selectedUri", "");
                                    bundle.putString("picture", entry.get("picture"));
                                    intent.putExtras(bundle);
                                    intent.setClass(context, ViewPhotosActivity.class);
                                    context.startActivity(intent);
                                }
                            } else if (item.getItemId() == R.id.item02) {
                                try {
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_title));
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, entry.get("content"));
                                    Intent shareIntent = Intent.createChooser(sharingIntent, context.getString(R.string.share_title));
                                    context.startActivity(shareIntent);
                                } catch (Exception err) {

                                }
                            } else if (item.getItemId() == R.id.item03) {
                                Bundle bundle = new Bundle();

                                bundle.putString("id", entry.get("id"));
                                bundle.putString("content", entry.get("content"));
                                bundle.putString("mood", entry.get("mood"));
                                bundle.putString("weather_url", entry.get("weather_url"));
                                bundle.putString("temp", entry.get("temp"));
                                bundle.putString("date", entry.get("date"));
                                bundle.putString("week", entry.get("week"));
                                bundle.putString("time", entry.get("time"));
                                bundle.putString("picture", entry.get("picture"));
                                bundle.putString("location", entry.get("location"));
                                bundle.putString("tag_id", entry.get("tag_id"));
                                bundle.putString("tag", entry.get("tag"));
                                bundle.putString("tag_color", entry.get("tag_color"));

                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(context, EditDairyActivity.class);
                                context.startActivity(intent);
                            } else if (item.getItemId() == R.id.item04) {
                                confirmDelete(entry.get("id"), position);
                            } else if (item.getItemId() == R.id.item05) {
                                if (entry.get("location") == null || entry.get("location").equals("")) {
                                    Toast.makeText(context, context.getString(R.string.no_location), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(context, MyLocationActivity.class);
                                    intent.putExtra("location", entry.get("location"));
                                    intent.putExtra("isEditLocation", false);
                                    context.startActivity(intent);
                                }
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
    }
}
