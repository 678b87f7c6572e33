/*
 * Builds the email login and sign-up forms shown inside an existing AlertDialog, and runs Firebase
 * email authentication from them. get_email_view stores the host dialog in a static field and
 * picks the form from the static type. The switch link toggles type and then asks
 * MainActivity.wallpaperMain to refresh the dialog. Type also decides whether initEmailSignIn
 * signs in or creates an account. A button press validates the fields, checks the network and then
 * calls Firebase, and an unverified account is signed out right after the verification alert
 * appears, so only verified sign-ins reach FirebaseHandler.handleFirebaseOnComplete.
 */
package com.brarovel.upsidedowntextapp.FirebaseStuff;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.brarovel.upsidedowntextapp.MainActivity;
import com.brarovel.upsidedowntextapp.R;

public class EmailHandler {
    /**
     * Host dialog from the latest get_email_view call. showVerifyEmailAlert builds on its context
     * and the focus listeners clear a flag on its window, so get_email_view must run before either
     * of them.
     */
    private static AlertDialog wallpaper_alert_dialog;

    private enum Sign_in_type{
        SIGN_IN,
        CREATE,
    }
    /**
     * Shared by every form built here and kept across dialogs because it is static; it starts as
     * SIGN_IN, so the login form is shown first.
     */
    private static Sign_in_type type = Sign_in_type.SIGN_IN;
    public static View get_email_view(Activity activity, AlertDialog alertDialog){
        // Recorded before any view is built, because the listeners created below reach the dialog
        // later only through wallpaper_alert_dialog.
        wallpaper_alert_dialog = alertDialog;
        switch (type){
            case SIGN_IN: return get_login_view(activity);
            case CREATE: return get_signup_view(activity);
        }
        return null;
    }
    private static View get_login_view (final Activity activity){
        final View layout = activity.getLayoutInflater().inflate(R.layout.coin_store_login,null);
        // set_view sets up the fields, labels the shared button "Login" and wires Google sign-in
        // and the form switch; forgot-password handling is attached next.
        set_view(activity, layout);


        set_forgot_pw(activity, layout);
        final View loginLayout = layout.findViewById(R.id.login);
        TextView textView = loginLayout.findViewById(R.id.text);
        textView.setText("Login");

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both validators run before the check, so each bad field shows its own error in
                // one press. Passing false skips the eight-character minimum in isPasswordValid.
                String email = isEmailValid(layout.findViewById(R.id.email));
                // HERE YOU CAN EVEN ADD ADDITIONAL PASSWORD VALIDATION HELPER METHOD
                String password = isPasswordValid(layout.findViewById(R.id.password), false);

                if (email != null && password != null) {
                    sign_in_to_firebase_email(activity, email,password);
                }
            }
        });
        return layout;
    }
    private static View get_signup_view (final Activity activity){
        final View layout = activity.getLayoutInflater().inflate(R.layout.coin_store_signup,null);
        set_view(activity, layout);

        // Set the edittext message into confirm
        EditText confirmPasswordEditText = layout.findViewById(R.id.confirm_password).findViewById(R.id.editText);
        confirmPasswordEditText.setHint("Confirm Password");
        confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final View loginLayout = layout.findViewById(R.id.login);
        TextView textView = loginLayout.findViewById(R.id.text);
        // set_view has already labelled this button "Login"; the label is overwritten here, so
        // set_view must stay before this line.
        textView.setText("Sign Up");

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = isEmailValid(layout.findViewById(R.id.email));
                // HERE YOU CAN EVEN ADD ADDITIONAL PASSWORD VALIDATION HELPER METHOD
                String password = isPasswordValid(layout.findViewById(R.id.password), false);
                // Computed unconditionally like the others, so a bad email, an empty password and
                // a mismatched confirmation are all flagged at once; any one of them blocks the
                // call.
                boolean matchPassword = isPasswordMatch(layout.findViewById(R.id.password), layout.findViewById(R.id.confirm_password));

                if (email != null && password != null && matchPassword) {
                    // Same entry point as login; initEmailSignIn sees type CREATE and creates the
                    // account instead.
                    sign_in_to_firebase_email(activity,email,password);
                }
            }
        });
        return layout;
    }



    private static void set_view(Activity activity, View layout) {
        // The focus listeners use wallpaper_alert_dialog, which get_email_view has already set.
        setAllEdittextOnFocus(layout);
        EditText emailEditText = layout.findViewById(R.id.email).findViewById(R.id.editText);
        emailEditText.setHint("Email");
        emailEditText.requestFocus();

        EditText passwordEditText = layout.findViewById(R.id.password).findViewById(R.id.editText);
        passwordEditText.setHint("Password");
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        final View loginLayout = layout.findViewById(R.id.login);
        loginLayout.findViewById(R.id.logo).setVisibility(View.GONE);
        TextView textView = loginLayout.findViewById(R.id.text);
        textView.setText("Login");


        final View googleLayout = layout.findViewById(R.id.google);
        TextView googleTextView = googleLayout.findViewById(R.id.text);
        googleTextView.setText("Continue with Google");

        TextView forgot_password = layout.findViewById(R.id.forgot_password);

        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Google sign-in is handed to GoogleHandler from both forms.
                GoogleHandler.sign_in_to_firebase_google(activity);
            }
        });

        TextView coin_store_switch = layout.findViewById(R.id.coin_store_switch);
        coin_store_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two values, so the next get_email_view builds the other form
                // and initEmailSignIn makes the other Firebase call.
                if(type == Sign_in_type.CREATE)
                    type = Sign_in_type.SIGN_IN;
                else if (type == Sign_in_type.SIGN_IN)
                    type = Sign_in_type.CREATE;

                MainActivity.wallpaperMain.update_alert_content(activity);
            }
        });

    }
    /**
     * Returns the email text, or null after setting an error on the field when it is empty or
     * fails Patterns.EMAIL_ADDRESS; a valid value clears any earlier error. The text is not
     * trimmed, so a trailing space makes the full match fail.
     */
    private static String isEmailValid(View view) {
        EditText emailEditText = view.findViewById(R.id.editText);
        String email = emailEditText.getText().toString();

        if (TextUtils.isEmpty(email)) {
            emailEditText.setError("Email is required");
            return null;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.setError("Invalid email address");
            return null;
        } else {
            emailEditText.setError(null);
            return email;
        }
    }
    /**
     * Returns the password, or null with an error set when it is empty or, only when
     * setLengthConstraint is true, shorter than 8. For example "abc" passes with false and fails
     * with true.
     */
    private static String isPasswordValid(View view, boolean setLengthConstraint) {
        EditText passwordEditText = view.findViewById(R.id.editText);
        String password = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError("Password is required");
            return null;
        } else if (setLengthConstraint && password.length() < 8) {
            passwordEditText.setError("Password must be at least 8 characters long");
            return null;
        } else {
            passwordEditText.setError(null);
            return password;
        }
    }
    /**
     * Only the confirmation field gets an error. An empty confirmation fails first, then any
     * difference from the password, so an empty password with an empty confirmation reports
     * "Confirm Password is required".
     */
    private static boolean isPasswordMatch(View view, View confirmView) {
        EditText passwordEditText = view.findViewById(R.id.editText);
        String password = passwordEditText.getText().toString();

        EditText confirmPasswordEditText = confirmView.findViewById(R.id.editText);
        String confirmPassword = confirmPasswordEditText.getText().toString();

        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordEditText.setError("Confirm Password is required");
            return false;
        } else if (!TextUtils.equals(password, confirmPassword)) {
            confirmPasswordEditText.setError("Passwords do not match");
            return false;
        } else {
            confirmPasswordEditText.setError(null);
            return true;
        }
    }

    private static void showVerifyEmailAlert(Activity activity, String email) {
        // The user is captured before signout, so the Resend button still has the account object
        // after the session ends.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Built on the stored host dialog's context so it appears over that dialog.
        new AlertDialog.Builder(wallpaper_alert_dialog.getContext())
                .setCancelable(true)
                .setTitle("Verify your account")
                .setMessage("A verification email has been sent to " + email + ". Please check your mailbox to verify your account before you sign in.")
                .setNegativeButton("Okay",null)
                .setPositiveButton("Resend", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        user.sendEmailVerification();
                    }
                })
                .create().show();
        // Signing out right after show leaves no unverified account signed in, whichever button is
        // picked.
        FirebaseHandler.signout(activity);
    }
    private static boolean isEmailVerified(Activity activity) {
        // Called only from a successful sign-in callback, where getCurrentUser has just been set.
        return FirebaseAuth.getInstance().getCurrentUser().isEmailVerified();
    }
    private static void sign_in_to_firebase_email(final Activity activity, final String email, final String password) {
        // Nothing happens when FirebaseHandler already reports a successful sign-in; otherwise a
        // missing network shows a toast instead of calling Firebase.
        if(!FirebaseHandler.is_sign_in_firebase_successful(activity)) {
            if (!FirebaseHandler.isNetworkAvailable(activity)) {
                Toast.makeText(activity, "No Internet Connection. Please check your connection and try again.", Toast.LENGTH_SHORT).show();
            }
            else {
                initEmailSignIn(activity, email, password);
            }
        }
    }

    private static void initEmailSignIn(Activity activity, String email, String password) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        switch (type){
            case SIGN_IN:
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // Every failure, whether a wrong password, an unknown email or a
                                // network error, gets the same toast.
                                if (task.isSuccessful()) {
                                    // Sign-in succeed
                                    if(isEmailVerified(activity))
                                        FirebaseHandler.handleFirebaseOnComplete(activity,mAuth,task);
                                    else
                                        showVerifyEmailAlert(activity, email);
                                } else {
                                    // Sign-in fail
                                    FirebaseHandler.showToast(activity, "Invalid Email or Password!");
                                }
                            }
                        });
                break;
            case CREATE:
                // Firebase signs the new user in on success, which is why getCurrentUser is usable
                // in the listener.
                mAuth.createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Sign-up successful, show alert to verify email
                                    mAuth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                // Verification email sent
                                                showVerifyEmailAlert(activity, email);
                                            } else {
                                                // The unverified account is not left signed in.
                                                FirebaseHandler.signout(activity);
                                                FirebaseHandler.showToast(activity, "Failed to send verification email to your email address. Please contact me at support@mail.example");
                                            }
                                        }
                                    });
                                } else {
                                    // A taken address is reported as an existing account, any other
                                    // failure with its own reason; the identifier is marked as a
                                    // failed sign-in.
                                    FirebaseHandler.identifier = FirebaseHandler.FAILED_TO_SIGN_IN;
                                    FirebaseHandler.showToast(activity, task.getException() instanceof FirebaseAuthUserCollisionException
                                            ? "Account already exist!" : task.getException().getMessage());
                                }
                            }
                        });
                break;
        }

    }
    private static void set_forgot_pw(Activity activity, View layout) {
        EmailResetPWHandler.set_forget_pw_on_click(activity, layout.findViewById(R.id.forgot_password));
    }

    /**
     * Walks only two levels, the direct RelativeLayout children of the root and their direct
     * EditText children, so fields nested deeper get no listener. The root must be a ViewGroup or
     * the cast throws.
     */
    private static void setAllEdittextOnFocus(View view){
        ViewGroup myLayout = (ViewGroup) view;

        for(int i = 0; i < myLayout.getChildCount(); i++) {
            View child = myLayout.getChildAt(i);
            if (child instanceof RelativeLayout) {
                ViewGroup myRelativeLayout = (ViewGroup) child;
                for (int j = 0; j < myRelativeLayout.getChildCount(); j++) {
                    View newchild = myRelativeLayout.getChildAt(j);
                    if (newchild instanceof EditText) {
                        EditText myEditText = (EditText) newchild;
                        // An AlertDialog window can carry FLAG_ALT_FOCUSABLE_IM, which keeps the
                        // soft keyboard away. Clearing it on each focus change, posted so it runs
                        // after the focus change finishes, lets the keyboard open for these
                        // fields.
                        myEditText.setOnFocusChangeListener((v, hasFocus) -> myEditText.post(() -> {
                            wallpaper_alert_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        }));
                    }
                }
            }
        }
    }
}
