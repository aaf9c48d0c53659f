/*
 * Steps through three tutorial pictures, one per press of the next button, and closes the screen
 * after the last. All pictures are decoded into memory in init, the first is shown at creation,
 * and each press calls loadNextImg on the shared index.
 */
package com.evnono.creditstore.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;

/**
 * 注册之后的教程
 */
public class AfterRegTutorialActivity extends CustomAppCompatActivity {

    Bitmap[] tutorialImgResources;
    @BindView(R.id.img_tutorial)
    ImageView mImgTutorial;
    @BindView(R.id.btn_next)
    Button mBtnNext;

    /**
     * Index of the next picture to show; it is 1 after the first load.
     */
    int currentImgPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_after_reg_tutorial);

        ButterKnife.bind(this);

        init();
    }

    private void init() {
        tutorialImgResources = new Bitmap[]{

                BitmapFactory.decodeResource(getResources(), R.drawable.tutorial1),
                BitmapFactory.decodeResource(getResources(), R.drawable.tutorial2),
                BitmapFactory.decodeResource(getResources(), R.drawable.tutorial3),

        };

        initUI();
    }

    private void initUI() {
        loadNextImg();
    }

    @OnClick(R.id.btn_next)
    public void onClick() {
        if (!loadNextImg()) {
            finish();
        }
    }

    /**
     * 载入下一张图
     */
    private boolean loadNextImg() {

        boolean isSuccess = false;
        // With three pictures, presses move the index from 1 to 2 to 3; the third press finds 3
        // not below 3, returns false, and onClick finishes.
        if (currentImgPosition < tutorialImgResources.length) {

            mImgTutorial.setImageBitmap(tutorialImgResources[currentImgPosition]);
            currentImgPosition++;
            isSuccess = true;
        }

        return isSuccess;
    }
}
