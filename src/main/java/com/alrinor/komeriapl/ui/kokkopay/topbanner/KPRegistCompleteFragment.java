/*
 * Shows the final screen of several card flows and picks its title, text, image and optional
 * sections from view models shared with the activity and from the fragment arguments. onAttach
 * takes the host activity as a listener when it implements KPRegistCompleteFragmentListener, and
 * onCreate reads the arguments. onCreateView then works in one of two modes: top banner mode reads
 * the register choice from TopBannerViewModel, and the other mode reads the entry screen from
 * KokkopayBarcodeViewModel, with KB_FLOW narrowing it further. The back home button hands off to
 * the listener in top banner mode; otherwise it pops the navigation back stack to the kokkopay
 * destination.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.ui.kokkopay.KokkopayNavBaseFragment;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayBarcodeButtonEnum;
import com.alrinor.komeriapl.ui.kokkopay.kokkopaybarcode.KokkopayBarcodeViewModel;
import com.alrinor.komeriapl.ui.web.WebActivity;

public class KPRegistCompleteFragment extends KokkopayNavBaseFragment {

    /**
     * Argument keys read in onCreate; the caller must put its values under these exact names.
     */
    private static final String KB_FLOW = "KB_FLOW";
    private static final String SELECTED_PAYMENT_AQUA = "SELECTED_PAYMENT_AQUA";
    private static final String AQUA_CARD_BALANCE = "AQUA_CARD_BALANCE";
    private static final String ALRINOR_CARD_DIGIT4 = "ALRINOR_CARD_DIGIT4";

    /**
     * Stays false, and the two strings stay null, when no arguments are passed or a key has no
     * value.
     */
    private boolean isSelectedAquaCard;

    private String aquaCardBalance;
    private String alrinorCardDigit4;

    /**
     * Null unless the host activity implements the interface; while it is null, the back home tap
     * in top banner mode does nothing.
     */
    KPRegistCompleteFragmentListener kpRegistCompleteFragmentListener;

    KokkopayBarcodeButtonEnum kokkopayBarcodeButtonEnum;

    private TopBannerViewModel topBannerViewModel;
    private KokkopayBarcodeViewModel kokkopayBarcodeViewModel;

    public KPRegistCompleteFragment() {
        // Required empty public constructor
    }

    public interface KPRegistCompleteFragmentListener {
        void kpBackHomeButtonTapped();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof KPRegistCompleteFragmentListener) {
            kpRegistCompleteFragmentListener = (KPRegistCompleteFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // KB_FLOW is read as a Serializable and cast, so a value of another type fails here
            // with a ClassCastException.
            kokkopayBarcodeButtonEnum = (KokkopayBarcodeButtonEnum) getArguments().getSerializable(KB_FLOW);
            isSelectedAquaCard = getArguments().getBoolean(SELECTED_PAYMENT_AQUA);
            aquaCardBalance = getArguments().getString(AQUA_CARD_BALANCE);
            alrinorCardDigit4 = getArguments().getString(ALRINOR_CARD_DIGIT4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_k_p_regist_complete, container, false);

        // All four optional sections start hidden so that each branch below only has to reveal
        // what it needs; a branch that reveals nothing leaves them all hidden.
        LinearLayout paymentInfoLayout = view.findViewById(R.id.payment_info_linear);
        paymentInfoLayout.setVisibility(View.GONE);

        LinearLayout alrinorJcbAttentionLayout = view.findViewById(R.id.alrinor_jcb_attention);
        alrinorJcbAttentionLayout.setVisibility(View.GONE);

        TextView completeDescriptionText = view.findViewById(R.id.complete_description_text);
        completeDescriptionText.setVisibility(View.GONE);

        TextView trashText = view.findViewById(R.id.trash_text);
        trashText.setVisibility(View.GONE);

        if (isTopbanner()) {
            // Taken from the activity scope, so every fragment of the same activity that asks for
            // it gets this instance and its register choice.
            topBannerViewModel = new ViewModelProvider(requireActivity()).get(TopBannerViewModel.class);
            TextView completeText = view.findViewById(R.id.complete_text);
            // Arrow cases do not fall through, and NOT_HAVE_ALRINOR_CARD and
            // ALREADY_REGISTER_KOKKOPAY share one text. A value that is not listed keeps the
            // layout's own text.
            switch (topBannerViewModel.getRegisterSelectEnum()) {
                case HAVE_ALRINOR_CARD -> {
                    completeText.setText("コメリカードの登録が完了しました。");
                    completeDescriptionText.setVisibility(View.VISIBLE);
                    completeDescriptionText.setText(requireActivity().getString(R.string.kp_complete_alrinor_card_register_description));
                    alrinorJcbAttentionLayout.setVisibility(View.VISIBLE);
                }
                case HAVE_NEW_AQUA_CARD -> {
                    completeText.setText("アクアカードの残高、ポイントを\nアプリに移行しました");
                    trashText.setVisibility(View.VISIBLE);
                }
                case NOT_HAVE_ALRINOR_CARD, ALREADY_REGISTER_KOKKOPAY -> {
                    completeText.setText("登録が完了しました");
                }
            }
        } else {
            // Also activity scoped, so the entry screen read below is the one stored on the shared
            // instance.
            kokkopayBarcodeViewModel = new ViewModelProvider(requireActivity()).get(KokkopayBarcodeViewModel.class);

            TextView completeTitle = view.findViewById(R.id.complete_title);
            TextView completeText = view.findViewById(R.id.complete_text);
            ImageView completeThumbImage = view.findViewById(R.id.complete_thum_img);

            // The view model enum names the screen that led here. Within
            // ALRINOR_CARD_DELETE_UPDATE, the KB_FLOW argument chooses between the register, delete
            // and update texts.
            switch (kokkopayBarcodeViewModel.getKokkopayBarcodeButtonEnum()) {
                case CHOOSE_PAYMENT_METHOD -> {
                    completeTitle.setText("支払方法選択完了");
                    completeText.setText("以下の支払い方法を選択しました。");
                    paymentInfoLayout.setVisibility(View.VISIBLE);

                    ImageView selectedPaymentImageView = view.findViewById(R.id.selected_payment_image_view);
                    TextView paymentMethodTitle = view.findViewById(R.id.payment_method_title);
                    TextView paymentMethodPrice = view.findViewById(R.id.payment_method_price);

                    // isSelectedAquaCard comes from the SELECTED_PAYMENT_AQUA argument. When it is
                    // true, the balance string is shown with a yen suffix, so "1200" becomes "1200
                    // 円"; when it is false, the masked card is shown.
                    if (isSelectedAquaCard) {
                        selectedPaymentImageView.setImageResource(R.drawable.select_aquq);
                        paymentMethodTitle.setText("アクアカード残高");
                        paymentMethodPrice.setText(aquaCardBalance + " 円");
                    } else {
                        selectedPaymentImageView.setImageResource(R.drawable.kokkopay_komericard_new);
                        paymentMethodTitle.setText("コメリカード");
                        // The card is masked except for the passed alrinorCardDigit4 string. For
                        // example, "1234" is shown as "****-****-****-1234".
                        paymentMethodPrice.setText("****-****-****-" + alrinorCardDigit4);
                    }
                }
                case ALRINOR_CARD_DELETE_UPDATE -> {
                    // kokkopayBarcodeButtonEnum comes from KB_FLOW. Only the delete flow switches
                    // to the red image and primary color and shows the delete description, and
                    // only the register flow reveals the attention section.
                    switch (kokkopayBarcodeButtonEnum) {
                        case REGISTER_FLOW -> {
                            completeTitle.setText("登録完了");
                            completeText.setText("支払いカードの登録が完了しました。");
                            alrinorJcbAttentionLayout.setVisibility(View.VISIBLE);
                        }
                        case DELETE_FLOW -> {
                            completeTitle.setText("登録済みカード解除");
                            completeThumbImage.setImageResource(R.drawable.kokkopay_complete_red);
                            completeText.setText("カードの解除が完了しました。");
                            completeText.setTextColor(getResources().getColor(R.color.colorPrimary));

                            completeDescriptionText.setVisibility(View.VISIBLE);
                            completeDescriptionText.setText(requireActivity().getString(R.string.kb_delete_complete_description));
                        }
                        case UPDATE_FLOW -> {
                            completeTitle.setText("登録情報変更完了");
                            completeText.setText("カード情報の変更が完了しました。");
                        }
                    }
                }
                case AQUA_INFO_REFERENCE_UPDATE -> {
                    // Only WITHDRAWAL_FLOW gets the withdrawal texts and the red image; any other
                    // KB_FLOW value, null included, gets the generic update text.
                    if (kokkopayBarcodeButtonEnum == KokkopayBarcodeButtonEnum.WITHDRAWAL_FLOW) {
                        completeTitle.setText("ご利用状況の確認");
                        completeText.setText("退会手続きが完了しました");
                        completeText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        completeThumbImage.setImageResource(R.drawable.kokkopay_complete_red);
                    } else {
                        completeTitle.setText("登録情報変変更完了");
                        completeText.setText("登録情報の変更が完了しました。");
                    }
                }
            }
        }

        view.findViewById(R.id.button_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        view.findViewById(R.id.button_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Top banner mode leaves the navigation back stack alone and lets the host
                // activity handle the return home.
                if (isTopbanner()) {
                    if (kpRegistCompleteFragmentListener != null) {
                        kpRegistCompleteFragmentListener.kpBackHomeButtonTapped();
                    }
                } else {
                    // In the withdrawal flow, the activity is cast to WebActivity and its kokkopay
                    // fragment is removed before the pop; the cast requires that host.
                    if (kokkopayBarcodeButtonEnum == KokkopayBarcodeButtonEnum.WITHDRAWAL_FLOW) {
                        ((WebActivity) getActivity()).removeKokkopayFragment();
                    }
                    // Pops the entries above kokkopay_fragment and keeps that destination, because
                    // the second argument is false; every flow outside top banner mode returns
                    // there.
                    NavHostFragment.findNavController(KPRegistCompleteFragment.this).popBackStack(R.id.kokkopay_fragment, false);
                }
            }
        });

        return view;
    }
}
