/*
 * Abstract base that exposes a single public, mutable value of type T.
 */
package app.nativead;

abstract public class ValueHolder<T> {

    public T value;
}
