/*
 * Always returns the built-in activity classes from ClassCreator's default mapping.
 */
package org.lorlador.phone.category;

public class IMSDroidClassCreator extends ClassCreator {
    @Override
    public Class<?> classForCreator(int type) {
        return defalutClass(type);
    }
}
