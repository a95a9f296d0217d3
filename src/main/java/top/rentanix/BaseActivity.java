/*
 * Abstract SherlockActivity base that gives each subclass the ImageLoader singleton through the
 * protected imageLoader field.
 */
package top.rentanix;

import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends SherlockActivity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
}
