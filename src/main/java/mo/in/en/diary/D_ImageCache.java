/*
 * Keeps decoded thumbnails in one static map shared by all callers, keyed by photo URI and held
 * through SoftReference so the garbage collector may drop them. getImage returns null both for an
 * unknown URI and for a reclaimed bitmap, and D_ImageGetTask fills the map.
 */
package mo.in.en.diary;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class D_ImageCache { 
    //定義緩存區
    //key 是一個字符串，一般存圖片的路徑
    //SoftReference<Bitmap>放在這個引用中的對象，會被垃圾收集器，在合適的時候釋放掉。
    public static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>(); 
    //用來獲取圖片
    public static Bitmap getImage(String photoUri){
    	//如果圖片緩存中有此圖片數據存在，就反回圖片數據，否則就反回無數據
        return imageCache.containsKey(photoUri)?imageCache.get(photoUri).get():null; 
    }

    public static void setImage(String photoUri, Bitmap image)
    {
    	//利用SoftReference，將bitmap類型的image，存入Map<String, SoftReference<Bitmap>> imageCache中。
    	imageCache.put(photoUri, new SoftReference<Bitmap>(image));
    }
    
    public static void clearCache(){
    	
    	imageCache = null;
    	imageCache = new HashMap<String, SoftReference<Bitmap>>();
    }
}
