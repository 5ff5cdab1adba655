/*
 * Maps a key to a class, using names read from the assets file config.properties through a lazily
 * created single instance.
 */
package cn.jalmetia.client7.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HomeFactory {
    public static HomeFactory homeFactory;
    private HomeFactory(Context context) {
        mContext = context;
    }
    public static Context mContext;
    /**
     * Only the first call's context is kept; contexts passed to later calls are ignored.
     */
    public static HomeFactory getInstance(Context context){
        if(homeFactory == null){
            homeFactory=new HomeFactory(context);
        }
        return homeFactory;
    }

    /**
     * Reloads the properties on every call. It returns null if the key is absent or the class is
     * not found. An unreadable asset leaves the properties empty, which also gives null.
     */
    public Class newHomeActivity(String homeActivityName) {
        Class homeActivityClass=null;
        //通过assets目录下的config.properties文件获取home对应的activity名
        Properties pro = new Properties();
        try {
            InputStream in = mContext.getAssets().open("config.properties");
            pro.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String homeActivityNameValue = "";
        if((homeActivityNameValue=pro.getProperty(homeActivityName))!=null){
            try {
                homeActivityClass = Class.forName(homeActivityNameValue);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return homeActivityClass;
    }
}
