/*
 * A single-method yes-or-no test on one item, usable as a lambda.
 */
package org.fenvavia.ngn.utils;

public interface NgnPredicate<T> {
	boolean apply(T item);
}
