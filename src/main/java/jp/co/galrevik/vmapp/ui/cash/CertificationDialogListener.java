/*
 * Gives the certification-number error dialog a button listener whose positive and negative
 * callbacks do nothing.
 */
package jp.co.galrevik.vmapp.ui.cash;

import unnamed.NetworkErrorDialog;

/**
 * 認証番号エラー表示ダイアログのリスナー.
 */
public final class CertificationDialogListener implements NetworkErrorDialog.ButtonListener
{
    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
    }
}
