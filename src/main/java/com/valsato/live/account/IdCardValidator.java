/*
 * Validates a PRC resident ID number and shows a toast whenever it fails.
 */
package com.valsato.live.account;

/**
 * Checks an 18-character PRC resident ID: 17 digits and the ISO 7064 MOD 11-2 check character
 * (0-9 or X). The caller shows nothing on failure, so this toasts.
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean isValidIdCard(String idCard) {
        // Only an upper-case X passes as the check character.
        boolean valid = idCard.matches("\\d{17}[\\dX]");
        if (valid) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum of the first 17 digits, mod 11, picks the check character.
            // Seventeen 1s sum to 100, and 100 % 11 = 1, so the 18th character must be 0.
            valid = CHECK_CHARS.charAt(sum % 11) == idCard.charAt(17);
        }
        if (!valid) {
            ToastUtil.showToast("请输入正确的身份证号码");
        }
        return valid;
    }
}
