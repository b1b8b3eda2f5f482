/*
 * Both callbacks default to no-ops, so subclasses override only those they need.
 */
package cn.solbedor.mobile.ocr.seal.utils;

public abstract class SimpleCallback<T> {
    public void onSuccess(T result) {
    }

    public void onError(String error) {
    }
}
