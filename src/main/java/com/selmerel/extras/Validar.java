/*
 * Static checks for a CPF number, an e-mail address and a password confirmation.
 */
package com.selmerel.extras;

public class Validar {

    public static boolean CPF(String cpf) {
        // Only exactly 11 digits pass, and repeated-digit strings such as 11111111111 are refused
        // even though their check digits work out.
        if (!cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}"))
            return false;
        return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
    }

    private static int digito(String cpf, int tamanho) {
        int soma = 0;
        for (int i = 0; i < tamanho; i++)
            soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
        // The weights run from tamanho+1 down to 2. Example: a sum of 100 gives 1000 % 11 = 10,
        // which becomes digit 0.
        int resto = soma * 10 % 11;
        return resto == 10 ? 0 : resto;
    }

    public static boolean Email(String email) {
        return email.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
    }

    public static boolean Senha(String senha, String confirmacao) {
        return senha.equals(confirmacao);
    }
}
