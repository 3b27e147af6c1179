/*
 * Builds the ProtoDatabase the app uses from a localization object, user settings and an open
 * SQLiteDatabase. A ProtoDatabaseImpl is always created first. With the cache flag on, as it is
 * here, that object is wrapped in a ProtoDatabaseCacheProxy. With the profile flag also on, the
 * cache proxy is wrapped again in a java.lang.reflect.Proxy whose handler logs the duration of
 * each call.
 */
package com.meldelix.mobileville.proto.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobile.localization.ZMLocalization;

import java.lang.reflect.Proxy;

public class ProtoDatabaseFactory 
{
    private static final String TAG = ProtoDatabaseFactory.class.getSimpleName();
    
    public static ProtoDatabase newProtoDatabaseInstance(ZMLocalization locMan, BaseUserSettings userSettings, 
        SQLiteDatabase database)
    {
        ProtoDatabase protoDatabase = new ProtoDatabaseImpl(locMan, userSettings, database);
        boolean cache = true;
                
        if(cache == true)
        {
            Log.i(TAG, "Proto database caching enabled...");
            
            // This cast holds because protoDatabase was just assigned a ProtoDatabaseImpl;
            // performing it after any other wrapping would throw ClassCastException.
            protoDatabase = new ProtoDatabaseCacheProxy((ProtoDatabaseImpl)protoDatabase);
            boolean profile = false;
            
            if(profile == true)
            {
                Log.i(TAG, "Proto database caching profiling enabled...");
                
                // create the handler class that will be used for profiling 
                ProtoDatabaseCacheProxyHandler protoDatabaseCacheProxyHandler =
                    new ProtoDatabaseCacheProxyHandler((ProtoDatabaseCacheProxy)protoDatabase);
                
                // the interface the proxy implements
                Class[] interfaces = new Class[] { ProtoDatabase.class };
                
                // create the proxy: it will invoke the protoDatabaseCacheProxyHandler 
                // instance for each method call
                protoDatabase = (ProtoDatabase) Proxy.newProxyInstance(
                  ProtoDatabaseCacheProxy.class.getClassLoader(), interfaces, protoDatabaseCacheProxyHandler);
            }
        }
        else
        {
            Log.i(TAG, "Proto database caching NOT enabled...");
        }
        
        return protoDatabase;
    }
}
