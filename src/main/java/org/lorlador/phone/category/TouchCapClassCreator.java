/*
 * Resolves screen types to activities in the lorlador package, using the same names as
 * LorladorClassCreator but without a login entry.
 */
package org.lorlador.phone.category;

public class TouchCapClassCreator extends ClassCreator {

    @Override
    public Class<?> classForCreator(int type) {
        String packageName = ClassActivityFactory.LORLADOR_PACKAGENAME;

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
                    activityClass = Class.forName(String.format("%s.screens.SplashScreen", packageName));
                    break;
                case AV_CLASS:
                    activityClass = Class.forName(String.format("%s.screens.AVScreen", packageName));
                    break;

                // LOGIN_CLASS, CONFSCREEN_CLASS and unknown codes all load MainActivity here.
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
