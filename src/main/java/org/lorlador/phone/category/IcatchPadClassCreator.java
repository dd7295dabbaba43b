/*
 * Maps screen types to activities in the icatch pad package through reflection; SPLASH_CLASS
 * resolves to the pad's LoginScreen and LOGIN_CLASS to LoginConfScreen.
 */
package org.lorlador.phone.category;

public class IcatchPadClassCreator extends ClassCreator {

    @Override
    public Class<?> classForCreator(int type) {
        String packageName = ClassActivityFactory.ICACHE_PAD_PACKAGENAME;

        Class<?> activityClass = null;
        try {
            switch (type) {
                case MAIN_CALSS:
                    activityClass = Class.forName(String.format("%s.MainActivity", packageName));
                    break;
                case HOME_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.HomeScreen", packageName));
                    break;
                case SPLASH_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.LoginScreen", packageName));
                    break;
                case AV_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.AVScreen", packageName));
                    break;
                case LOGIN_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.LoginConfScreen", packageName));
                    break;
                case CONFSCREEN_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.ConferenceMeetScreen", packageName));
                    break;
                // Unknown codes load MainAct from the conference package, not from the pad
                // package.
                default:
                    activityClass = Class.forName(String.format("%s.MainAct", "com.telnera.conference"));
                    break;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            activityClass = defalutClass(type);
        }
        return activityClass;
    }
}
