/*
 * A mutable holder for a single int result, read and written through its getter and setter.
 */
package jp.co.galrevik.vmapp.api.model.user;

public final class ReassociatedVO {


    private int result;


    public final int getResult() {
        return result;
    }

    public final void setResult(int result) {
        this.result = result;
    }



}
