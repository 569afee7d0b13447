/*
 * Covers real-name certification and the user agreement in the official SDK: forced certification
 * after login, refusing it, and the once-per-account agreement shown when is_barrage is on.
 * certScreen registers a callback before the screen opens, so each close is recorded in closes as
 * "success force allowOnline msg".
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.activity.ProtocalDialogActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.FusionTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CertTest extends OfficialTestBase {
    private final List<String> closes = new ArrayList<>();

    private CertActivity certScreen() {
        CertResult.setCertCallback((success, force, allowOnline, msg) -> closes.add(success + " " + force + " " + allowOnline + " " + msg));
        return next(game, CertActivity.class);
    }

    @Test
    public void forcedCertificationAfterLoginTakesValidDetailsOnly() {
        // With cert set to "2", certification is forced: the status starts as NOT_AUTH and the
        // back button is hidden, yet the login has already been reported.
        app.put("cert", "2");
        init();
        String account = registeredAccount();
        submitLogin(account);
        CertActivity cert = certScreen();
        assertTrue(events.contains("login " + account + " true true"));
        assertEquals(CertResult.NOT_AUTH, ValroVanContext.certResult.getForce_cert_status());
        assertFalse(view(cert, "lnfusion_cert_back_ibtn").isShown());

        // finish() asks first, and the positive button keeps the screen open.
        cert.finish();
        AlertDialog stay = ShadowAlertDialog.getLatestAlertDialog();
        stay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cert.isFinishing());

        type(cert, "lnfusion_cert_name_edt", "Zhang San");
        // Only the last character differs from the number accepted below; this one gets the
        // invalid-ID toast.
        type(cert, "lnfusion_cert_num_edt", "110105194912310021");
        click(cert, "lnfusion_cert_submit_btn");
        await(() -> "invalid ID number".equals(ShadowToast.getTextOfLatestToast()));
        type(cert, "lnfusion_cert_num_edt", "11010519491231002X");
        click(cert, "lnfusion_cert_submit_btn");
        await(() -> closes.contains("true true true Verified"));
        // A valid submit closes the screen with success and moves the status to AUDLT.
        assertEquals(CertResult.AUDLT, ValroVanContext.certResult.getForce_cert_status());
        assertTrue(cert.isFinishing());
    }

    @Test
    public void refusingForcedCertificationReportsThenEndsTheProcess() {
        init();
        CertActivity.showCertUI(game, "verify now", 1000, 1100, true, false);
        CertActivity cert = certScreen();
        assertEquals("剩余可试玩时间1分40秒", ((TextView) view(cert, "lnfusion_show_time")).getText().toString());
        cert.finish();
        // exitsDuring collects process exit codes. The negative button must report a failed,
        // forced close with an empty message and then exit once with code 0.
        List<Integer> exits = FusionTestBase.exitsDuring(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(List.of(0), exits);
        assertEquals(List.of("false true false "), closes);
        assertTrue(cert.isFinishing());
    }

    @Test
    public void agreementIsAskedOncePerAccountAndRefusingEndsTheLogin() {
        app.put("is_barrage", "1");
        init();
        String account = registeredAccount();
        submitLogin(account);
        // The agreement is shown before the login is reported.
        ProtocalDialogActivity protocol = next(game, ProtocalDialogActivity.class);
        assertFalse(events.contains("login " + account + " true true"));
        click(protocol, "ln4_protocal_agree");
        awaitEvent("login " + account + " true true");

        events.clear();
        // The same account is not asked again, and nothing is started.
        submitLogin(account);
        awaitEvent("login " + account + " true true");
        assertNull(shadowOf(game).getNextStartedActivity());

        // A new account is asked again; cancelling fails the login with -103 and leaves no one
        // logged in.
        submitLogin(registeredAccount());
        click(next(game, ProtocalDialogActivity.class), "ln4_protocal_cancel");
        assertTrue(events.contains("login failed -103 未同意用户协议"));
        assertFalse(ValroVanContext.isLogin);
    }
}
