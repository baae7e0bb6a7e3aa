/*
 * Checks the document validators in Apoio on fixed inputs: a valid number, the same number with a
 * changed last digit, and edge cases.
 */
package oblevex.autoatendimento.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Regras do Apoio em que as telas se apoiam: as validações de CPF, CNPJ e número de cartão. */
@RunWith(RobolectricTestRunner.class)
public class ApoioTest {

    @Test
    public void cpf() throws Exception {
        assertTrue(Apoio.verificaCPFValido("52998224725"));
        assertFalse(Apoio.verificaCPFValido("52998224726"));
        // Repeated digits are rejected, and so is a 10-digit CPF.
        assertFalse(Apoio.verificaCPFValido("11111111111"));
        assertFalse(Apoio.verificaCPFValido("5299822472"));
    }

    @Test
    public void cnpj() throws Exception {
        assertTrue(Apoio.verificaCNPJValido("11222333000181"));
        assertFalse(Apoio.verificaCNPJValido("11222333000182"));
        assertFalse(Apoio.verificaCNPJValido("00000000000000"));
        // An empty CNPJ is accepted.
        assertTrue(Apoio.verificaCNPJValido(""));
    }

    @Test
    public void numeroCartao() {
        assertTrue(Apoio.validaNumeroCartaoCredito("4111111111111111"));
        assertFalse(Apoio.validaNumeroCartaoCredito("4111111111111112"));
        // Spaces are not stripped, so a formatted card number fails even with valid digits.
        assertFalse(Apoio.validaNumeroCartaoCredito("4111 1111 1111 1111"));
    }
}
