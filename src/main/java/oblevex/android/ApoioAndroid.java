// Biblioteca Android da Oblevex, ausente do projeto: reescrita a partir dos chamadores do app.
package oblevex.android;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oblevex.java.Oblevex;

/**
 * Funções estáticas de apoio para apps Android: pastas do app, log de erros, conversões,
 * compactação e proteção (AES) de dados. O Apoio de cada app estende esta classe.
 */
public class ApoioAndroid {

    /** Subpasta dos logs. */
    static final String PASTA_LOGS = "logs";

    /** Subpasta das imagens do app. */
    static final String PASTA_IMAGENS = "images";

    private static final String CIFRA = "AES/CBC/PKCS5Padding";

    protected ApoioAndroid() {
    }

    //****************************************** ERROS ******************************************//

    /**
     * Mensagem de erro para mostrar ao usuário: a mensagem da exceção ou, sem ela, o nome da
     * exceção e da classe onde ocorreu.
     */
    public static String getMsgErr(Class<?> classe, Throwable ex) {
        if (ex == null)
            return "Erro desconhecido.";
        String sMsg = ex.getMessage();
        if (sMsg == null || sMsg.trim().isEmpty()) {
            sMsg = "Erro inesperado (" + ex.getClass().getSimpleName() + ")";
            if (classe != null)
                sMsg += " em " + classe.getSimpleName();
            sMsg += ".";
        }
        return sMsg;
    }

    /**
     * Nome do arquivo de erros do dia (ex.: erros_20250214.txt), gravado na pasta de logs.
     */
    public static String getArqErr() {
        return "erros_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
    }

    //****************************************** ACTIVITY ******************************************//

    /**
     * Devolve o código de resultado à tela chamadora e fecha a activity.
     */
    public static void finalizaActivity(Activity activity, int iCdFinalizacao) {
        activity.setResult(iCdFinalizacao);
        activity.finish();
    }

    //****************************************** PASTAS ******************************************//

    /**
     * Pasta do app: a pasta de arquivos externa do app ou, sem armazenamento externo, a interna.
     * Nela ficam images/ e logs/. Não cria nada (isso é feito em criaDiretorios).
     */
    public static String getPathApp(Context context) {
        File pasta = null;
        try {
            pasta = context.getExternalFilesDir(null);
        } catch (Throwable ignorado) {
            // Sem armazenamento externo: usa a pasta interna.
        }
        if (pasta == null)
            pasta = context.getFilesDir();
        return pasta.getAbsolutePath();
    }

    /**
     * Pasta do app no "cartão" (armazenamento externo). Com o armazenamento por app do Android é a
     * mesma pasta de getPathApp.
     */
    public static String getPathSDCard(Context context) {
        return getPathApp(context);
    }

    /**
     * Pasta de logs do app (logs/ dentro de getPathApp).
     */
    public static String getPathLogs(Context context) {
        return Oblevex.pathCombine(getPathApp(context), PASTA_LOGS);
    }

    /**
     * Pasta de logs no cartão (logs/ dentro de getPathSDCard).
     */
    public static String getPathLogsSDCard(Context context) {
        return Oblevex.pathCombine(getPathSDCard(context), PASTA_LOGS);
    }

    /**
     * Aplica as permissões no estilo Unix (ex.: 0777) com o que o Java permite: os bits de "outros"
     * valem para todos, os do dono só para ele. Retorna false se alguma não puder ser aplicada.
     */
    public static boolean chmod(File arquivo, int iModo) {
        return arquivo.setReadable((iModo & 0444) != 0, (iModo & 0004) == 0)
                & arquivo.setWritable((iModo & 0222) != 0, (iModo & 0002) == 0)
                & arquivo.setExecutable((iModo & 0111) != 0, (iModo & 0001) == 0);
    }

    //****************************************** CONVERSÕES ******************************************//

    /**
     * Converte o texto (sem espaços nas pontas) para int; se não der, retorna 0.
     */
    public static int tryParse(String sValor) {
        return tryParse(sValor, 0);
    }

    /**
     * Converte o texto (sem espaços nas pontas) para int; se não der (vazio, não numérico ou fora
     * da faixa do int), retorna iPadrao.
     */
    public static int tryParse(String sValor, int iPadrao) {
        try {
            return Integer.parseInt(sValor.trim());
        } catch (Exception e) {
            return iPadrao;
        }
    }

    /**
     * Converte o texto (sem espaços nas pontas, ponto como separador decimal) para double; se não
     * der, retorna dPadrao.
     */
    public static double tryParse(String sValor, double dPadrao) {
        try {
            return Double.parseDouble(sValor.trim());
        } catch (Exception e) {
            return dPadrao;
        }
    }

    //****************************************** COMPACTAÇÃO E PROTEÇÃO ******************************************//

    /**
     * Compacta os bytes em GZIP. descompacta é o inverso exato.
     */
    public static byte[] compacta(byte[] arrDados) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(saida);
        try {
            gzip.write(arrDados);
        } finally {
            gzip.close();
        }
        return saida.toByteArray();
    }

    /**
     * Descompacta bytes gerados por compacta (GZIP).
     */
    public static byte[] descompacta(byte[] arrDados) throws IOException {
        InputStream entrada = new GZIPInputStream(new ByteArrayInputStream(arrDados));
        try {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int iLidos;
            while ((iLidos = entrada.read(buffer)) > 0)
                saida.write(buffer, 0, iLidos);
            return saida.toByteArray();
        } finally {
            Oblevex.closeStream(entrada);
        }
    }

    /**
     * Protege os dados: primeiro compacta (se bCompacta), depois cifra com AES/CBC/PKCS5Padding
     * usando a chave e o IV dados (se bCriptografa). Sem nenhuma das duas, devolve os próprios
     * dados. recuperaDadoProtegido é o inverso.
     */
    public static byte[] protegeDados(byte[] arrDados, boolean bCriptografa, boolean bCompacta, byte[] arrChave, byte[] arrIV) throws Exception {
        byte[] arrRet = arrDados;
        if (bCompacta)
            arrRet = compacta(arrRet);
        if (bCriptografa)
            arrRet = cifra(Cipher.ENCRYPT_MODE, arrRet, arrChave, arrIV);
        return arrRet;
    }

    /**
     * Recupera dados de protegeDados: primeiro decifra (se bDescriptografa), depois descompacta
     * (se bDescompacta). Chave ou IV diferentes dos usados na proteção dão exceção (ou lixo).
     */
    public static byte[] recuperaDadoProtegido(byte[] arrDados, boolean bDescriptografa, boolean bDescompacta, byte[] arrChave, byte[] arrIV) throws Exception {
        byte[] arrRet = arrDados;
        if (bDescriptografa)
            arrRet = cifra(Cipher.DECRYPT_MODE, arrRet, arrChave, arrIV);
        if (bDescompacta)
            arrRet = descompacta(arrRet);
        return arrRet;
    }

    /** Cifra ou decifra com AES/CBC/PKCS5Padding. */
    private static byte[] cifra(int iModo, byte[] arrDados, byte[] arrChave, byte[] arrIV) throws Exception {
        Cipher cipher = Cipher.getInstance(CIFRA);
        cipher.init(iModo, new SecretKeySpec(arrChave, "AES"), new IvParameterSpec(arrIV));
        return cipher.doFinal(arrDados);
    }
}
