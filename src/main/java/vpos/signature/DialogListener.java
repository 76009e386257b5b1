/*
 * WritePadDialog passes its signature Bitmap, typed as Object, to refreshActivity before
 * dismissing.
 */
package vpos.signature;

/**
 *关联的Activity要实现该接口的方法以获得签名位图
 * 
 */
public interface DialogListener {
    public abstract void refreshActivity(Object object );
}
