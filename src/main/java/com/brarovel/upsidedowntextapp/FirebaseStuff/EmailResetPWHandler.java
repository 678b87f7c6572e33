/*
 * Runs a forgot-password dialog: a click on the given TextView builds an AlertDialog holding one
 * email EditText. The dialog's Continue button checks the address format and asks Firebase Auth
 * whether any sign-in method exists for it. If one does, it requests a password reset email and
 * swaps the dialog for a confirmation dialog. The open dialog and the field's view ID are kept in
 * static fields so the asynchronous Firebase callbacks and the error helper reach the same dialog;
 * each click replaces both.
 */
package com.brarovel.upsidedowntextapp.FirebaseStuff;

import android.app.Activity;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.Random;

public class EmailResetPWHandler {
    /**
     * Dialog opened by the latest click; setEditTextErrorMsg searches it, and it is dismissed once
     * the reset email is sent.
     */
    private static AlertDialog alert;
    private static int emailEditTextID;

    public static void set_forget_pw_on_click(Activity activity, TextView t) {
        t.setOnClickListener(view -> {

            // Create a view and add an EditText for email
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            int dpValue = 20;
            float density = activity.getResources().getDisplayMetrics().density;
            // Converts 20 dp to pixels rounded to nearest: at density 2.625, 52.5 + 0.5 = 53.0
            // gives 53 px.
            int padding = (int) (dpValue * density + 0.5f);
            layout.setPadding(padding, 0, padding, 0);

            // Email EditText
            EditText emailEditText = new EditText(activity);
            emailEditText.setHint("Enter Email Address");
            emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // nextInt(89999999) yields 0 to 89999998, so the ID falls in 10000000 to 99999998;
            // setEditTextErrorMsg uses it to find the field again through the dialog.
            emailEditTextID = new Random().nextInt(89999999) + 10000000; // 8-digit random number
            emailEditText.setId(emailEditTextID);
            layout.addView(emailEditText);

            // Set up alert
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setTitle("Forgot Password")
                    .setMessage("Please enter the email address associated with your account to reset your password. ")
                    .setNegativeButton("Cancel", null) // Set button with no action for now
                    .setPositiveButton("Continue", null);

            // Set custom view
            builder.setView(layout);

            // Show an alert
            alert = builder.create();
            alert.show();
            // The button exists only after show(), and a listener attached here replaces the
            // dialog's default one, so Continue no longer closes the dialog while the email is
            // being checked.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears any error from an earlier attempt before the new check.
                    setEditTextErrorMsg(null);
                    check_email_exist(activity, emailEditText);
                }
            });
        });
    }

    private static void check_email_exist(Activity activity, EditText emailEditText) {
        String email = emailEditText.getText().toString();
        // A malformed address stops here with an inline error and no network call.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setEditTextErrorMsg("Invalid email address");
            return;
        }
        FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                List<String> signInMethods = task.getResult().getSignInMethods();
                // An empty or missing list of sign-in methods means no account uses this address.
                if (signInMethods == null || signInMethods.isEmpty()) {
                    setEditTextErrorMsg("Requested email does not exist!");
                } else {
                    // Send Firebase's system password reset email; success is shown only once it is sent
                    FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(sent -> {
                        if (!sent.isSuccessful()) {
                            Toast.makeText(activity, "Error!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Reached only when the reset email request succeeded; a failure leaves
                        // the dialog open with a toast.
                        alert.dismiss(); // Close the previous alert
                        show_password_reset_email_sent_alert(activity); // Show success alert
                    });
                }
            } else {
                Toast.makeText(activity, "Error!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void setEditTextErrorMsg(String msg) {
        // Looks up the field inside the current dialog by the stored ID; passing null to setError
        // removes the error.
        EditText editText = alert.findViewById(emailEditTextID);
        editText.setError(msg);
    }

    /**
     * Shows a separate confirmation dialog whose Okay button only closes it.
     */
    private static void show_password_reset_email_sent_alert(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle("Password Reset Instructions")
                .setMessage("An email with instructions to reset your password has been sent to the email address you provided. Please check your inbox and follow the instructions in the email to reset your password.")
                .setPositiveButton("Okay", null);

        // Show an alert
        builder.create().show();
    }
}
