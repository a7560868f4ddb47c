/*
 * A mutable holder for one boolean flag, false until setFinishFlg changes it.
 */
package com.alrinor.komeriapl.util;

public class FinishFlag {

    private boolean finishFlg;

    public boolean getFinishFlg() {
        return finishFlg;
    }

    public void setFinishFlg(boolean finishFlg) {
        this.finishFlg = finishFlg;
    }
}
