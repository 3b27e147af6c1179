package com.meldelix.mobileville.proto.database;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection handler that times each call on the cache proxy and logs any call that takes at least
 * 1 ms.
 */
public class ProtoDatabaseCacheProxyHandler implements InvocationHandler 
{
    private static final String TAG = ProtoDatabaseCacheProxyHandler.class.getSimpleName();
    
    private ProtoDatabaseCacheProxy _protoDatabaseCacheProxy = null;
    
    public  ProtoDatabaseCacheProxyHandler(ProtoDatabaseCacheProxy protoDatabaseCacheProxy)
    {
        _protoDatabaseCacheProxy = protoDatabaseCacheProxy; 
    }

    /**
     * This handler is invoked by a Proxy (Java reflection) and can be used to get performance numbers of each function. 
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable 
    {
        Object result = null;
         
        try 
        {
            // invoke the method passed to us
            
            long start = System.currentTimeMillis();
            // Calls the target's method of the same name; this works because the target implements
            // ProtoDatabase too.
            result = method.invoke(_protoDatabaseCacheProxy, args);
            long total = System.currentTimeMillis() - start;
            
            // Calls under 1 ms are not logged, to keep the log readable.
            if(total > 0)
            {
                Log.i(TAG, method.getName() + " took " + total + " ms");
            }
            
        } 
        catch (Exception e) 
        {
            // Failures are logged and passed on to the caller, unwrapped from the reflection
            // wrapper so that the caller sees the original exception.
            Log.e(TAG, e.getMessage(), e);
            throw (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
        }
        
        return result;
    }

}
