/*
 * Application subclass whose onCreate only calls the superclass.
 */
package top.rentanix;

import android.app.Application;

public class UILApplication extends Application {

	@Override 
	public void onCreate() {
		 super.onCreate();
	    }
	  
	}
