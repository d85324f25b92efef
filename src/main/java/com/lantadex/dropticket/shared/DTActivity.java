package com.lantadex.dropticket.shared;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class DTActivity extends AppCompatActivity {
}
