/*
 * Picks the activity class for a screen type based on the package name of the running app, read
 * from IMSDroid.getInstance(). Each call creates a fresh creator. The icatch and conference
 * packages both use ConferenceClassCreator, the pad package uses IcatchPadClassCreator, and the
 * lorlador package uses LorladorClassCreator. Any other name falls back to IMSDroidClassCreator
 * and its built-in activities.
 */
package org.lorlador.phone.category;

import android.util.Log;

import org.fenvavia.imsdroid.IMSDroid;

public class ClassActivityFactory {
    public static final String LORLADOR_PACKAGENAME = "org.lorlador.phone";
    public static final String ICACHE_PACKAGENAME = "com.telnera.icatch";
    public static final String CONFERENCE_PACKAGENAME = "com.telnera.conference";
    public static final String ICACHE_PAD_PACKAGENAME = "com.telnera.icatch.pad";
    public static final String IMSDROID_PACKAGENAME = "org.fenvavia.imsdroid";

    public static Class<?> classForCreator(int type) {
        String packageName = IMSDroid.getInstance().getPackageName();
        Log.i("class factory", packageName);
        ClassCreator creator;
        if (LORLADOR_PACKAGENAME.equals(packageName)) {
            creator = new LorladorClassCreator();
        } else if (ICACHE_PACKAGENAME.equals(packageName)) {
            creator = new ConferenceClassCreator();
        } else if (CONFERENCE_PACKAGENAME.equals(packageName)) {
            creator = new ConferenceClassCreator();
        } else if (ICACHE_PAD_PACKAGENAME.equals(packageName)) {
            creator = new IcatchPadClassCreator();
        } else {
            creator = new IMSDroidClassCreator();
        }
        return creator.classForCreator(type);
    }
}
