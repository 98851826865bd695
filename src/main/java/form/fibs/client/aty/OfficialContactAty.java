/*
 * Contact screen with a phone row and an email row. Tapping email opens a chooser for a mailto
 * intent with a preset subject, and tapping phone opens the dialer with the number filled in.
 */
package form.fibs.client.aty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import form.fibs.client.R;
import form.fibs.client.mine.MineInfoItemLayout;

public class OfficialContactAty extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_official_contact);

        MineInfoItemLayout phoneItem = findViewById(R.id.aty_official_contact_phone);
        phoneItem.setItemText("电话");
        phoneItem.setMessageText("400-555-0100");
        // Both rows share onContactItemClick, which branches on the view id.
        phoneItem.setOnClickListener(v -> onContactItemClick(v));

        MineInfoItemLayout emailItem = findViewById(R.id.aty_official_contact_email);
        emailItem.setItemText("邮箱");
        emailItem.setMessageText("service@contact.example");
        emailItem.setOnClickListener(v -> onContactItemClick(v));

    }

    private void onContactItemClick(View v) {
        int id = v.getId();
        if (id == R.id.aty_official_contact_email) {
            // SENDTO with a mailto URI limits the targets to apps that handle that scheme.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:service@contact.example"));
            // 添加邮件主题
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "邮件主题:XXXXX");

            // createChooser makes the user pick a mail app each time instead of using a saved
            // default.
            startActivity(Intent.createChooser(mailIntent, "发送邮件..."));
        } else if (id == R.id.aty_official_contact_phone) {
            Intent callIntent = new Intent();
            // 设置Action为拨打电话
            callIntent.setAction(Intent.ACTION_DIAL);
            // 设置拨打电话号码
            callIntent.setData(Uri.parse("tel:4005550100"));

            // 验证是否有可处理该Intent的应用
            if (callIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(callIntent);
            } else {
                // Without a matching app, startActivity would throw ActivityNotFoundException; the
                // toast is shown instead.
                Toast.makeText(this, "Call feature not available", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
