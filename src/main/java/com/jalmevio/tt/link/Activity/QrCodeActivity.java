/*
 * Shows a QR code for a person or a group, chosen by the type extra. "P" hides the name line and
 * uses the personal-card texts, while "G" shows the group name and the group-card texts. The
 * encoded text is the type and the currentid extra joined by an underscore, drawn as a 600 by 600
 * bitmap.
 */
package com.jalmevio.tt.link.Activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;

public class QrCodeActivity extends BaseActivity {

    private String currentid;
    private String groupname;
    private ImageView iv;
    private RelativeLayout back_qr_code;
    private LinearLayout activity_qr_code;
    private TextView title_qr_code;
    private TextView text_qr_code;
    private TextView name_qr_code;
    private String type;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        currentid = getIntent().getStringExtra("currentid");
        type = getIntent().getStringExtra("type");
        groupname = getIntent().getStringExtra("groupname");
        initView();
        activity_qr_code = findViewById(R.id.activity_qr_code);
        HelperUtils.getStatusHeight(this, activity_qr_code);
        // Any type other than P or G leaves the title, the hint text and the name line as the
        // layout defines them, but generate still encodes that type as the prefix.
        if (type.equals("P")) {
            name_qr_code.setVisibility(View.GONE);
            title_qr_code.setText("二维码名片");
            text_qr_code.setText("扫一扫上面的二维码图案,加我好友吧");
        }
        if (type.equals("G")) {
            name_qr_code.setVisibility(View.VISIBLE);
            name_qr_code.setText(groupname);
            title_qr_code.setText("群二维码名片");
            text_qr_code.setText("扫描上面的二维码图案,申请加入群聊");
        }
        // Must come after the type is read, because generate builds its prefix from the type
        // field.
        generate(currentid);
        Listener();
    }

    private void Listener() {
        back_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        iv = findViewById(R.id.image_qr_code);
        back_qr_code = findViewById(R.id.back_qr_code);
        title_qr_code = findViewById(R.id.title_qr_code);
        text_qr_code = findViewById(R.id.text_qr_code);
        name_qr_code = findViewById(R.id.name_qr_code);
    }

    public void generate(String s) {

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Example: type "G" and id "1024" give the encoded text "G_1024".
        s = type + "_" + s;
        try {
            // If encoding fails, the exception is only logged and the image view keeps its layout
            // default.
            BitMatrix bitMatrix = multiFormatWriter.encode(s, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            iv.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
