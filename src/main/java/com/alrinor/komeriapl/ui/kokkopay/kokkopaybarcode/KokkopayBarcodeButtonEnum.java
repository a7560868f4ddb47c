/*
 * Names the screen flow passed between fragments as the serializable "KB_FLOW" argument; the
 * withdrawal screen sends WITHDRAWAL_FLOW to its completion step.
 */
package com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode;

public enum KokkopayBarcodeButtonEnum {
    //利用履歴
    USING_HISTORY,
    //支払い方法選択フラグ
    CHOOSE_PAYMENT_METHOD,
    //アクア情報再取得
    AQUA_INFO_REFERENCE_UPDATE,
    ALRINOR_CARD_DELETE_UPDATE,
    //コッコパイ登録処理フローへ
    REGISTER_FLOW,
    //コッコパイ登録解除処理フローへ
    DELETE_FLOW,
    //コッコパイ登録内容変更処理フローへ
    UPDATE_FLOW,
    //コッコパイ退会手続きフェーズ
    WITHDRAWAL_FLOW

}
