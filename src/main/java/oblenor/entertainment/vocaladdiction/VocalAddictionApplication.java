/*
 * Application subclass whose onCreate only runs the base class setup.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Application;

public class VocalAddictionApplication extends Application
{
    @Override
    public void onCreate() 
    {
        super.onCreate();
    }	
}
