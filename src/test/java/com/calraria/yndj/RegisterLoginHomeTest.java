/*
 * Walks a new user from the launcher through registration and login to the home tab, with
 * BackendServer answering the app. The SMS code is read from the server's record of sent codes, so
 * the test types whatever digits it generated. The registration steps appear one after another,
 * and each step's fields are looked up only once they exist. After registration the app returns to
 * login, and login lands on MainActivity, showing data from the server seed.
 */
package com.calraria.yndj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.calraria.yndj.act.LoginActivity;
import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.act.ProjectInformationActivity;
import com.calraria.yndj.act.RegisterActivity;
import com.calraria.yndj.profile.AppProfile;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 3: a new user registers with the SMS code, logs in and lands on the home tab. */
public class RegisterLoginHomeTest extends AppTestCase {

    @Test
    public void registerLoginAndSeeHome() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = next(launcher, LoginActivity.class);

        click(login, R.id.go_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.ed_phone_number, "13912345678");
        ((CheckBox) reg.findViewById(R.id.checkbox_user_agreement)).setChecked(true);
        click(reg, R.id.btn_fetch_verify_code);
        waitForToast("验证码已发送");

        String code = server.lastSmsCode("13912345678");
        assertNotNull(code);
        idleUntil("step 2", () -> reg.findViewById(R.id.ed_verify_coder_index_4) != null);
        int[] boxes = {R.id.ed_verify_coder_index_1, R.id.ed_verify_coder_index_2,
                R.id.ed_verify_coder_index_3, R.id.ed_verify_coder_index_4};
        for (int i = 0; i < 4; i++) {
            // One character per box; a code shorter than four characters would make substring
            // throw.
            type(reg, boxes[i], code.substring(i, i + 1));
        }
        // The fourth digit submits the code by itself.
        idleUntil("step 3", () -> reg.findViewById(R.id.register_pwd) != null);
        type(reg, R.id.register_pwd, "abc123");
        type(reg, R.id.register_pwd_confirm, "abc123");
        click(reg, R.id.register_submit);
        LoginActivity login2 = next(reg, LoginActivity.class);
        assertNotNull(server.userByMobile("13912345678"));

        type(login2, R.id.ed_user_login_account, "13912345678");
        type(login2, R.id.ed_user_login_pwd, "abc123");
        click(login2, R.id.btn_login);
        MainActivity main = next(login2, MainActivity.class);

        idleUntil("city shown", () -> "深圳市".equals(text(main, R.id.tv_city)));
        // The saved city id must be 1 once the city name is on screen.
        assertEquals(1, AppProfile.getInstance(main).getCityID());
        // The home tiles open the services in the server's order.
        click(main, R.id.img_project_cuinai);
        Intent project = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectInformationActivity.class.getName(), project.getComponent().getClassName());
        // The tile is matched to index 1 of the seed's services array, and that entry's serviceId
        // must arrive as the type extra.
        assertEquals(server.seed.getAsJsonArray("services").get(1).getAsJsonObject().get("serviceId").getAsInt(),
                project.getIntExtra("type", 0));
    }
}
