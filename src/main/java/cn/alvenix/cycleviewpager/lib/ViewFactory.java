/*
 * Builds the ImageViews used as banner pages from ADInfo entries, each inflated from the
 * view_banner layout with no parent so the caller decides where it is attached. A bitmap already
 * held by the entry is shown directly; otherwise the entry's URL is handed to MainActivity's
 * shared static image loader. The three factories share this path and differ only in scale type
 * and in which MainActivity options set is used.
 */
package cn.alvenix.cycleviewpager.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.selnezo.gcs.MainActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.entity.ADInfo;

/**
 * 各种广告图片
 * 
 */
public class ViewFactory {

	/**
	 * 获取ImageView视图的同时加载显示图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param info
	 *            广告信息
	 * @return
	 */
	public static ImageView getImageView(Context context, ADInfo info) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		// A held bitmap wins over the URL, so no load is started for entries that already carry
		// their image.
		if(info.getBitmap()!=null){
			imageView.setImageBitmap(info.getBitmap());
		}else{
			MainActivity.imageLoader.displayImage(info.getUrl(), imageView,
					MainActivity.options);
		}
		return imageView;
	}

	public static ImageView getImageViewToCenter(Context context, ADInfo info) {
		ImageView	imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		if(info.getBitmap()!=null){
			imageView.setImageBitmap(info.getBitmap());
		}else{
			MainActivity.imageLoader.displayImage(info.getUrl(), imageView,
					MainActivity.options);
		}
		
		// Applied after the image is set or requested, overriding whatever scale type the inflated
		// layout declared.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}
	
	public static ImageView getImageViewToAdInfo(Context context, ADInfo info) {
		ImageView	imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		if(info.getBitmap()!=null){
			imageView.setImageBitmap(info.getBitmap());
		}else{
			// Same as getImageView except that loads use the options_adinfo set.
			MainActivity.imageLoader.displayImage(info.getUrl(), imageView,
					MainActivity.options_adinfo);
		}
		return imageView;
	}
}
