/*
 * Decodes one photo URI off the main thread through D_Common.decodeFile at the given width. Back
 * on the main thread it shows the bitmap and caches it, and the ImageView must already carry the
 * URI as its tag.
 */
package mo.in.en.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

public class D_ImageGetTask extends AsyncTask<String , Void , Bitmap>{

	private int width = 300;
	private ImageView imageView;
    private String tag;
    private Bitmap bitmap;
    private Context context;
    public D_ImageGetTask(Context context,ImageView _image , int width){
    	imageView=_image;
    	tag=imageView.getTag().toString();
    	this.context = context;
    	this.width = width;
    }
    @Override
    //利用doInBackground得到一個bitmap
    protected Bitmap doInBackground(String... params) {
        bitmap = D_Common.decodeFile(context,Uri.parse(params[0]),width);
        return bitmap;
    }

    @Override
    //在主執行緒顯示圖片並存入緩存
    protected void onPostExecute(Bitmap result) {
        // Applies the bitmap only if the view still carries the URI captured at construction, and
        // a null result is neither shown nor cached.
        if(tag.equals(imageView.getTag())){
        	//如果有數據
            if(result!=null){
            	//將圖片顯示到畫面上。
                imageView.setImageBitmap(result);
                //把圖片根據tag，存到圖片緩存中。
                D_ImageCache.setImage(tag, bitmap);
            }            
          }
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
