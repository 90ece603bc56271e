/*
 * Formats typed characters into patterns where each '#' takes the next input character and every
 * other character is copied as a separator. mask formats a whole string once. insert returns a
 * TextWatcher that, on each edit, strips separators with unmask, rebuilds the masked text, writes
 * it back into the EditText and moves the cursor to the end. The watcher's isUpdating flag makes
 * it skip the change event caused by its own setText.
 */
package com.selmerel.extras;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {

    public static String CELULAR_MASK = "(##) #### #####";
    public static String PHONE_MASK = "(##) #########";
    public static String CPF_MASK = "###.###.###-##";
    public static String CEP_MASK = "#####-###";
    public static String CODE_PHONE_MASK = "+## (##) #####-####";

    /**
     * Strips every separator that isASign accepts, leaving the characters that fill '#' slots.
     */
    public static String unmask(String s) {
        // For example, "(12) 3456-7890" becomes "1234567890".
        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll(" ", "").replaceAll(",", "").replaceAll("[+]","");
    }

    /**
     * Separators up to the next '#' are still added, so mask(CEP_MASK, "12345") gives "12345-"
     * while "1234" gives "1234". Input beyond the last '#' is ignored.
     */
    public static String mask(String mask, String text) {
        String maskared = "";
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (m != '#') {
                maskared += m;
                continue;
            }
            // charAt past the end of the input throws, which is how the loop detects that the
            // input has run out.
            try {
                maskared += text.charAt(i);
            } catch (Exception e) {
                break;
            }
            i++;
        }
        return maskared;
    }


    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            boolean isUpdating;
            String old = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = Mask.unmask(s.toString());
                boolean deletedSign = false;
                // The setText below fires this method again. That echo only records the unmasked
                // text as old and returns, so formatting does not run twice.
                if (this.isUpdating) {
                    this.old = str;
                    this.isUpdating = false;
                    return;
                }
                String mascara = "";
                int i = 0;
                for (char m : mask.toCharArray()) {
                    if (m != '#') {
                        // A separator is skipped once all input is used and the text is shorter
                        // than before, that is, while deleting, so a backspace is not undone by
                        // the separator being added again.
                        if (i != str.length() || str.length() >= this.old.length()) {
                            mascara += m;
                        }
                    } else {
                        try {
                            mascara += str.charAt(i);
                            i++;
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
                if (mascara.length() > 0) {
                    char lastChar = mascara.charAt(mascara.length() - 1);
                    // Equal lengths mean only a separator was removed. For example, deleting "-"
                    // from "12345-" leaves "12345" unmasked, as before; the rebuilt "12345-" loses
                    // its "-" here and then its "5" below, so the backspace also removes the digit
                    // before the separator.
                    while (isASign(lastChar) && str.length() == this.old.length()) {
                        mascara = mascara.substring(0, mascara.length() - 1);
                        if (mascara.length() == 0) {
                            break;
                        }
                        lastChar = mascara.charAt(mascara.length() - 1);
                        deletedSign = true;
                    }
                    if (mascara.length() > 0 && deletedSign) {
                        mascara = mascara.substring(0, mascara.length() - 1);
                    }
                }
                // Set before setText because setText calls this watcher again synchronously.
                this.isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Matches exactly the set of characters that unmask strips, which the trimming loop in insert
     * relies on.
     */
    public static boolean isASign(char c) {
        return c == '.' || c == '-' || c == '/' || c == '(' || c == ')' || c == ',' || c == ' '  || c == '+';
    }

}
