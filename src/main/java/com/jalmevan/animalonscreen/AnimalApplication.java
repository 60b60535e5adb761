package com.jalmevan.animalonscreen;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;
import com.blankj.utilcode.util.Utils;

public class AnimalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Whichever screen or service Android starts first reads FastSave and utilcode at once.
        FastSave.init(this);
        Utils.init(this);
    }
}
