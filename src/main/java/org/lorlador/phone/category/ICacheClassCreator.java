/*
 * Maps screen types to activities in the icatch package through reflection, like
 * ConferenceClassCreator but with LogoScreen and LoginScreen and no conference-screen entry.
 */
package org.lorlador.phone.category;

public class ICacheClassCreator extends ClassCreator {

    @Override
    public Class<?> classForCreator(int type) {
        String packageName = ClassActivityFactory.ICACHE_PACKAGENAME;

        Class<?> activityClass = null;
        try {
            switch (type) {
                case MAIN_CALSS:
                    activityClass = Class.forName(String.format("%s.MainActivity", packageName));
                    break;
                case HOME_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.HistoryScreen", packageName));
                    break;
                case SPLASH_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.LogoScreen", packageName));
                    break;
                case AV_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.AVScreen", packageName));
                    break;
                case LOGIN_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.LoginScreen", packageName));
                    break;
                // CONFSCREEN_CLASS and unknown codes land here and load MainActivity.
                default:
                    activityClass = Class.forName(String.format("%s.MainActivity", packageName));
                    break;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            activityClass = defalutClass(type);
        }
        return activityClass;
    }
}
