package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

/**
 * Tells the error dialog which API call failed.
 */
public enum KokkopayApiEnum {
    //会員登録API
    REGIST,
    //会員内容更新
    UPDATE,
    //会員カード更新
    CARD,
    //SMS認証コード要求
    SMS_SEND,
    //DS認証（SMS照合）
    SMS_AUTH,
    //バーコード情報要求
    BARCODE,
    //残高確認
    BALANCE,
    //支払認可
    TRANSFER,
    //支払確定要求
    TRANSFER_CODECHECK,
    //利用履歴
    HISTORY,
    //退会
    LEAVE,
    //JOB情報更新API
    JOBINFO
}
