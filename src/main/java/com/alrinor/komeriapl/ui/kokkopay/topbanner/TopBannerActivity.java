/*
 * Hosts the registration navigation flow and starts it in one of two modes, chosen by the
 * IS_TRANSFER intent extra. In transfer mode it seeds the shared TopBannerViewModel with the
 * transfer flag and ALREADY_REGISTER_KOKKOPAY before its layout is set. barcodeViewAppear and
 * barcodeViewDisappear form a pair that blocks screenshots and raises brightness, then restores
 * both. kpBackHomeButtonTapped returns RESULT_OK with a completion extra to the caller and closes.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.alrinor.komeriapl.R;

public class TopBannerActivity extends AppCompatActivity
implements KPRegistCompleteFragment.KPRegistCompleteFragmentListener,
        KPOldAquaCardBarcodeFragment.KPOldAquaCardBarcodeFragmentListener,
        KPAquqOutsideReceptionHoursFragment.KPAquqOutsideReceptionHoursFragmentListener
{

    private AppBarConfiguration appBarConfiguration;
    float windowBright;
    boolean isTransfer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra defaults to false, so only callers that set it enter the transfer path.
        isTransfer = intent.getBooleanExtra("IS_TRANSFER", false);

        TopBannerViewModel topBannerViewModel = new ViewModelProvider(this).get(TopBannerViewModel.class);

        // Seeded before setContentView creates the nav host, so the flow's fragments see the
        // preset values from their first screen.
        if (isTransfer == true) {
            topBannerViewModel.setTransfer(true);
            topBannerViewModel.setRegisterSelectEnum(RegisterSelectEnum.ALREADY_REGISTER_KOKKOPAY);
            Log.d("isTransfer", "true");
        } else {
            Log.d("isTransfer", "false");
        }


        setContentView(R.layout.activity_top_banner);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_top_banner);
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    public void barcodeViewAppear() {

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Saved so barcodeViewDisappear can restore it; call appear before disappear, because only
        // appear sets this field.
        windowBright = lp.screenBrightness;

        // 1.0f is full brightness, and it applies to this window only.
        lp.screenBrightness = 1.0f;

        getWindow().setAttributes(lp);
    }

    public void barcodeViewDisappear() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.screenBrightness = windowBright;

        getWindow().setAttributes(lp);
    }

    @Override
    public void kpBackHomeButtonTapped() {
        // Reports completion to the launching activity through the result extra, then finishes the
        // whole flow.
        Intent kpFloIntent = new Intent();
        kpFloIntent.putExtra("TopActivityKey", "KokkopayFlowComplete");
        setResult(RESULT_OK, kpFloIntent);
        finish();
    }



}
