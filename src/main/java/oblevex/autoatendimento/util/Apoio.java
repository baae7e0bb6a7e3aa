/*
 * Static helpers for the self-service app, used by its screens. They cover SharedPreferences
 * storage, display formatting, document and card checks, combo pricing and Android UI or intent
 * tasks. All preference access goes through the private file "preferencias", so user, client,
 * card, store and cart data written by one method is read back by its partner under the same key.
 * The user, client, card and store objects go through a matching chain: Gson, Base64, compacta and
 * Base64 again on write, reversed on read. criaGsonPadrao is used on both sides so Calendar fields
 * round-trip.
 */
package oblevex.autoatendimento.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oblevex.android.ApoioAndroid;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.constant.Const;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.LojaPersonalizacao;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.ObjetoEnvio;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.model.TokenSemUsuario;
import oblevex.autoatendimento.model.UsuarioAparelho;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.java.Oblevex;

/**
 * Extends ApoioAndroid, through which the unqualified helpers used here resolve, such as
 * getPathApp, getPathSDCard, recuperaDadoProtegido, compacta, descompacta and tryParse; every
 * member of this class is static.
 */
public class Apoio extends ApoioAndroid {


    /**
     * Returns a constant string literal; nothing in the method reads the build or the clock.
     */
    public static String getDataHoraCompilacao() throws Exception {
        return "14/02/2025 - 10:43";
    }

    /**
     * The setting servidor.url (a JVM system property) comes first. Otherwise the embedded value
     * is Base64 of protected bytes. It is unwrapped with the same key and IV
     * constants as the stored URL in obtemUrlConexaoServidor, so the two must change together.
     */
    public static String obtemUrlConexaoServidorInicio() throws Exception {
        // A propriedade servidor.url, quando definida, aponta o início para outro servidor.
        if (System.getProperty("servidor.url") != null)
            return System.getProperty("servidor.url");
        // The literal is decoded and unwrapped on every call; the result is not cached, so callers
        // that need it often should keep it.
        String sDsUrlComunicacao = "QG6cAcpuing/YfXZUL0rxai8El2WVAFMgj8+zf/Q2KjSFNhnxiqLhiZUhBCvA1giN0OvAFbAdpY=";
        byte[] arrConteudoProtegido = recuperaDadoProtegido(Base64.decode(sDsUrlComunicacao.getBytes(), Base64.DEFAULT), true, false, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
        sDsUrlComunicacao = new String(arrConteudoProtegido, "UTF-8");
        return sDsUrlComunicacao;
    }

    /**
     * Expects PREFS_URL_COMUNICACAO to hold Base64 text of data protected with
     * Const.B_CHAVE_ARR_KEY and Const.B_CHAVE_ARR_IV. When the key was never written, the empty
     * default is decoded and handed to recuperaDadoProtegido as is.
     */
    public static String obtemUrlConexaoServidor(Context context) throws Exception {
        String sDsUrlComunicacao = Apoio.retornaPrefsValorString(context, "PREFS_URL_COMUNICACAO", "");
        byte[] arrConteudoProtegido = recuperaDadoProtegido(Base64.decode(sDsUrlComunicacao.getBytes(), Base64.DEFAULT), true, false, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
        sDsUrlComunicacao = new String(arrConteudoProtegido, "UTF-8");
        return sDsUrlComunicacao;
    }

    /**
     * The share text is the caller's message followed by fixed store and site lines. The chooser
     * always opens, even when only one app can handle ACTION_SEND.
     */
    public static void abreTelaCompartilhar(Context context, String _message, String titulo) throws Exception {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, _message + "\n \nGoogle: https://play.google.com/store/apps/details?id=oblevex.autoatendimento" +
                                                                 "\n\nApple: https://itunes.apple.com/br/app/app-exemplo/id0000000000" +
                                                                 "\n\nSite: https://site.example/");
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, titulo));
    }

    /**
     * Places the backup folder under the path that the inherited getPathSDCard gives.
     */
    public static String getPathBackupDatabase(Context context) {
        return Oblevex.pathCombine(getPathSDCard(context), "backup_database");
    }


    /**
     * Builds day, the R.string.de text, full month name, R.string.de again, year, the
     * R.string.as_texto text and HH:mm, joined by single spaces. idiomaAplicativo returns only 1,
     * 2 or 3, and each of these branches picks pt-BR, so month names always come out in Portuguese
     * whatever the device language.
     */
    public static String formataDataExtensoPersonalizado(Context context, Calendar calFormatacao) throws Exception {
        int iIdioma = idiomaAplicativo();
        Locale locale = null;
        if (iIdioma == 2)
            locale = new Locale("pt", "BR");
        else if (iIdioma == 3)
            locale = new Locale("pt", "BR");
        else if (iIdioma == 1)
            locale = new Locale("pt", "BR");

        SimpleDateFormat formataDia = new SimpleDateFormat("dd", locale);
        SimpleDateFormat formataMes = new SimpleDateFormat("MMMM", locale);
        SimpleDateFormat formataAno = new SimpleDateFormat("yyyy", locale);

        SimpleDateFormat formataHorario = new SimpleDateFormat("HH:mm", locale);

        return  formataDia.format(calFormatacao.getTime()) + " " +
                context.getString(R.string.de) + " " +
                formataMes.format(calFormatacao.getTime()) + " " +
                context.getString(R.string.de) + " " +
                formataAno.format(calFormatacao.getTime()) + " " +
                context.getString(R.string.as_texto) + " " +
                formataHorario.format(calFormatacao.getTime());
    }

    /**
     * Same locale choice as formataDataExtensoPersonalizado. The month is numeric here, and day,
     * month and year are joined by the R.string.barra resource instead of spaces, before the
     * R.string.as_texto text and the HH:mm time.
     */
    public static String formataDataPadrao(Context context, Calendar calFormatacao) throws Exception {
        int iIdioma = idiomaAplicativo();
        Locale locale = null;
        if (iIdioma == 2) {
            locale = new Locale("pt", "BR");
        } else if (iIdioma == 3) {
            locale = new Locale("pt", "BR");
        } else if (iIdioma == 1) {
            locale = new Locale("pt", "BR");
        }

        SimpleDateFormat formataDia = new SimpleDateFormat("dd", locale);
        SimpleDateFormat formataMes = new SimpleDateFormat("MM", locale);
        SimpleDateFormat formataAno = new SimpleDateFormat("yyyy", locale);

        SimpleDateFormat formataHorario = new SimpleDateFormat("HH:mm", locale);

        return  formataDia.format(calFormatacao.getTime()) +  context.getString(R.string.barra) +
                formataMes.format(calFormatacao.getTime()) + context.getString(R.string.barra) +
                formataAno.format(calFormatacao.getTime()) + " " +
                context.getString(R.string.as_texto) + " " +
                formataHorario.format(calFormatacao.getTime());
    }

    /**
     * bFlFormataAno is not read: the year is always appended in full as yyyy after day and month,
     * separated by R.string.barra.
     */
    public static String formataDataSemHorario(Context context, Calendar data, boolean bFlFormataAno) throws Exception {
        int iIdioma = idiomaAplicativo();
        Locale locale = null;
        if (iIdioma == 2) {
            locale = new Locale("pt", "BR");
        } else if (iIdioma == 3) {
            locale = new Locale("pt", "BR");
        } else if (iIdioma == 1) {
            locale = new Locale("pt", "BR");
        }

        SimpleDateFormat formataDia = new SimpleDateFormat("dd", locale);
        SimpleDateFormat formataMes = new SimpleDateFormat("MM", locale);
        SimpleDateFormat formataAno = new SimpleDateFormat("yyyy", locale);

        StringBuilder sbData = new StringBuilder();
        sbData.append(formataDia.format(data.getTime()));
        sbData.append(context.getString(R.string.barra));
        sbData.append(formataMes.format(data.getTime()));
        sbData.append(context.getString(R.string.barra));
        sbData.append(formataAno.format(data.getTime()));
        return sbData.toString();
    }

    /**
     * A null calendar gives null rather than an exception. Unlike the formatters above, this one
     * uses the device default locale, so text patterns such as MMMM follow the device language.
     */
    public static String calendarToString(Calendar calData, String sFormato) throws Exception {
        if(calData == null)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(sFormato, Locale.getDefault());
        return sdf.format(calData.getTime());
    }

    /**
     * getActiveNetworkInfo is null when there is no default network, and that case reports false.
     */
    public static boolean verificaConexao(Context context) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        return nwInfo != null && nwInfo.isConnected();
    }

    /**
     * The result is set before finish so the calling activity receives iCdFinalizacao and
     * intentParam in its result callback.
     */
    public static void finalizaActivity(Activity activity, int iCdFinalizacao, Intent intentParam) {
        activity.setResult(iCdFinalizacao, intentParam);
        activity.finish();
    }

    /**
     * Starts from the pt-BR currency format, then swaps in symbols whose currency symbol is
     * sMoeda. Minimum and maximum fraction digits are both iCasasDecimais. For example, 1234.5
     * with 2 places prints 1.234,50 next to sMoeda; with 0 places it rounds to 1.234.
     */
    public static String formataNumeroComMoedaV2(double numero, String sMoeda, int iCasasDecimais) {
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols(new Locale("pt", "BR"));
        simbolos.setCurrencySymbol(sMoeda);

        DecimalFormat formatador = (DecimalFormat) DecimalFormat.getCurrencyInstance(new Locale("pt", "BR"));
        formatador.setMaximumFractionDigits(iCasasDecimais);
        formatador.setMinimumFractionDigits(iCasasDecimais);
        formatador.setDecimalFormatSymbols(simbolos);

        return formatador.format(numero);
    }

    /**
     * Returns true only when both the GPS and the network location providers are enabled; either
     * one alone gives false.
     */
    public static boolean gpsLigado(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean bGPS = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        boolean bRede = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return bGPS && bRede;
    }

    /**
     * Expects exactly 11 digit characters with no mask, and any other length is rejected. Both
     * check digits use mod 11, where a remainder below 2 gives digit 0 and otherwise 11 minus the
     * remainder. For example, 111444777 gives sum 162 with weights 10 to 2, remainder 8, first
     * digit 3. The sum with weights 11 to 3 is 198, and adding 2×3 gives 204, remainder 6, second
     * digit 5, so "11144477735" passes.
     */
    public static boolean verificaCPFValido(String CPFValidar) throws Exception {
        boolean retorno = false;
        int d1, d2;
        int digito1, digito2, resto;
        int digitoCPF;
        String nDigResult;

        if(CPFValidar.length() != 11)
            return false;

        // Repeated-digit strings pass the mod 11 arithmetic, so they are turned away here before
        // it runs.
        if (CPFValidar.equals("00000000000") ||
                CPFValidar.equals("11111111111") ||
                CPFValidar.equals("22222222222") || CPFValidar.equals("33333333333") ||
                CPFValidar.equals("44444444444") || CPFValidar.equals("55555555555") ||
                CPFValidar.equals("66666666666") || CPFValidar.equals("77777777777") ||
                CPFValidar.equals("88888888888") || CPFValidar.equals("99999999999")) {
            return retorno;
        }

        d1 = d2 = 0;

        digito1 = digito2 = resto = 0;

        // Only the first nine digits feed both sums. The second sum gets the first check digit
        // later, with weight 2, at the step after the first digit is known.
        char[] nDigVerific = CPFValidar.substring(0, 9).toCharArray();

        for (int nCount = 1; nCount <= nDigVerific.length; nCount++) {
            digitoCPF = nDigVerific[nCount - 1] - '0';

            d1 = d1 + (11 - nCount) * digitoCPF;

            d2 = d2 + (12 - nCount) * digitoCPF;
        }

        resto = (d1 % 11);

        if (resto < 2)
            digito1 = 0;
        else
            digito1 = 11 - resto;

        d2 += 2 * digito1;

        resto = (d2 % 11);

        if (resto < 2)
            digito2 = 0;
        else
            digito2 = 11 - resto;

        nDigResult = String.valueOf(digito1) + String.valueOf(digito2);

        retorno = CPFValidar.charAt(9) == nDigResult.charAt(0) && CPFValidar.charAt(10) == nDigResult.charAt(1);
        return retorno;
    }

    /**
     * An empty string is accepted as valid; any other input must be 14 unmasked digits.
     */
    public static boolean verificaCNPJValido(String CNPJValidar) throws Exception {
        boolean retorno = false;
        short pesoCNPJ[] = { 7, 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

        if(CNPJValidar.isEmpty()){
            return true;
        }

        if (CNPJValidar.equals("00000000000000") ||
            CNPJValidar.equals("11111111111111") ||
            CNPJValidar.equals("22222222222222") || CNPJValidar.equals("33333333333333") ||
            CNPJValidar.equals("44444444444444") || CNPJValidar.equals("55555555555555") ||
            CNPJValidar.equals("66666666666666") || CNPJValidar.equals("77777777777777") ||
            CNPJValidar.equals("88888888888888") || CNPJValidar.equals("99999999999999") ||
            (CNPJValidar.length() != 14)) {
            return false;
        }

        // The leading "0" shifts indices by one, so cnpj[i] meets pesoCNPJ[i+1] in the first pass,
        // weights 5,4,3,2,9,8,7,6,5,4,3,2 on the twelve base digits. In the second pass it meets
        // pesoCNPJ[i], weights 6,5,4,3,2,9,8,7,6,5,4,3. The padded zero adds nothing to either
        // sum.
        CNPJValidar = "0" + CNPJValidar;

        // dig holds the two check digits to compare; cnpj holds the padding zero plus the twelve
        // base digits.
        String dig = CNPJValidar.substring(CNPJValidar.length() - 2);
        String cnpj = CNPJValidar.substring(0, 13);

        int soma = 0;
        for (short i = 0; i < 5; i++) {
            soma += (cnpj.charAt(i) - '0') * pesoCNPJ[(short) (i + 1)];
        }

        for (short i = 5; i < 13; i++) {
            soma += (cnpj.charAt(i) - '0') * pesoCNPJ[(short) (i + 1)];
        }

        // Worked case "11222333000181": the first sum is 102, 102 mod 11 = 3, so d1 = 8. The
        // second sum is 104 + 2×8 = 120, 120 mod 11 = 10, so d2 = 1, matching the "81" suffix.
        short d1 = (short) (soma % 11);
        d1 = (short) ((d1 < 2) ? 0 : 11 - d1);
        short soma2 = (short) (2 * d1);

        for (short i = 0; i < 6; i++) {
            soma2 += (cnpj.charAt(i) - '0') * pesoCNPJ[(short) (i + 0)];
        }

        for (short i = 6; i < 13; i++) {
            soma2 += (cnpj.charAt(i) - '0') * pesoCNPJ[(short) (i + 0)];
        }

        short d2 = (short) (soma2 % 11);
        d2 = (short) (d2 < 2 ? 0 : 11 - d2);

        retorno = (dig.charAt(0) - '0' == d1) && (dig.charAt(1) - '0' == d2);
        return retorno;
    }

    /**
     * commit() writes synchronously and the boolean it returns is ignored; the same pattern is
     * used by every writer below.
     */
    public static void gravaPrefsValorInt(Context context, String sKey, int iValor) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(sKey, iValor);
        editor.commit();
    }

    public static void gravaPrefsValorString(Context context, String sKey, String sValor) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(sKey, sValor);
        editor.commit();
    }

    public static void gravaPrefsValorBoolean(Context context, String sKey, boolean bValor) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(sKey, bValor);
        editor.commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean retornaPrefsValorBoolean(Context context, String sKey) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        return prefs.getBoolean(sKey, false);
    }

    /**
     * Removes the key whatever type was stored under it, so it also serves keys holding objects,
     * arrays or numbers.
     */
    public static void excluiPrefsValorString(Context context, String sKey) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(sKey);
        editor.commit();
    }

    public static String retornaPrefsValorString(Context context, String sKey, String sValorPadrao) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        return prefs.getString(sKey, sValorPadrao);
    }

    public static int retornaPrefsValorInt(Context context, String sKey, int iValorPadrao) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        return prefs.getInt(sKey, iValorPadrao);
    }

    /**
     * Throws ExceptionConexaoInternet, which getMsgErr maps back to the same no-connection
     * message.
     */
    public static void verificaErroConexaoInternet(Context context) throws Exception {
        if(!verificaConexao(context)){
            String sMsg = context.getString(R.string.msg_erro_sem_conexao);
            throw new ExceptionConexaoInternet(sMsg);
        }
    }

    /**
     * Maps an error to user text by its runtime type; the order of checks decides which message
     * wins for a subclass. ExceptionServidor and SocketException share one message, and anything
     * not listed gets the generic unknown-error text.
     */
    public static String getMsgErr(Context context, Throwable ex) {
        String sMsg;
        if(ex instanceof ExceptionConexaoInternet) {
            sMsg = context.getString(R.string.msg_erro_sem_conexao);
        }else if(ex instanceof UnknownHostException){
            sMsg = context.getString(R.string.msg_erro_sem_servico);
        }else if (ex instanceof SocketTimeoutException) {
            sMsg = context.getString(R.string.msg_erro_exception_timed_out);
        } else if(ex instanceof ExceptionServidor){
            sMsg = context.getString(R.string.msg_erro_comunicacao);
        } else if(ex instanceof SocketException){
            sMsg = context.getString(R.string.msg_erro_comunicacao);
        } else {
            sMsg = context.getString(R.string.msg_erro_comunicacao_desconhecido);
        }
        return sMsg;
    }

    /**
     * Write chain: Gson JSON, UTF-8 bytes, Base64, compacta, then Base64 again into PREFS_USUARIO.
     * retornaUsuario reverses each step in the opposite order, so any change here must be mirrored
     * there.
     */
    public static void armazenaUsuario(Context context, UsuariosMobile usuario) throws Exception {
        String sJSONUsuario = Apoio.criaGsonPadrao().toJson(usuario);
        sJSONUsuario = android.util.Base64.encodeToString(Apoio.compacta(android.util.Base64.encode(sJSONUsuario.getBytes("UTF-8"), android.util.Base64.DEFAULT)), android.util.Base64.DEFAULT);
        Apoio.gravaPrefsValorString(context, "PREFS_USUARIO", sJSONUsuario);
    }

    /**
     * Returns null when PREFS_USUARIO was never written or was removed by removeDadosLogin; an
     * empty decoded text also yields null.
     */
    public static UsuariosMobile retornaUsuario(Context context) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        UsuariosMobile usuario = null;
        String jsonString = Apoio.retornaPrefsValorString(context, "PREFS_USUARIO", null);
        if (jsonString != null) {
            byte[] arrDados = Apoio.descompacta(android.util.Base64.decode(jsonString, android.util.Base64.DEFAULT));
            jsonString = new String(android.util.Base64.decode(arrDados, android.util.Base64.DEFAULT), "UTF-8");
            if (!jsonString.equals(""))
                usuario = gson.fromJson(jsonString, UsuariosMobile.class);
        }
        return usuario;
    }

    /**
     * Same encoding chain as armazenaUsuario, stored under PREFS_CARTAO; read back only by
     * retornaCartao.
     */
    public static void armazenaCartao(Context context, UsuariosCartoes cartao) throws Exception {
        String sJSONUsuario = Apoio.criaGsonPadrao().toJson(cartao);
        sJSONUsuario = android.util.Base64.encodeToString(Apoio.compacta(android.util.Base64.encode(sJSONUsuario.getBytes("UTF-8"), android.util.Base64.DEFAULT)), android.util.Base64.DEFAULT);
        Apoio.gravaPrefsValorString(context, "PREFS_CARTAO", sJSONUsuario);
    }

    /**
     * Reverses armazenaCartao step by step; null when nothing is stored.
     */
    public static UsuariosCartoes retornaCartao(Context context) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        UsuariosCartoes cartao = null;
        String jsonString = Apoio.retornaPrefsValorString(context, "PREFS_CARTAO", null);
        if (jsonString != null) {
            byte[] arrDados = Apoio.descompacta(android.util.Base64.decode(jsonString, android.util.Base64.DEFAULT));
            jsonString = new String(android.util.Base64.decode(arrDados, android.util.Base64.DEFAULT), "UTF-8");
            if (!jsonString.equals(""))
                cartao = gson.fromJson(jsonString, UsuariosCartoes.class);
        }
        return cartao;
    }

    /**
     * Same encoding chain as armazenaUsuario, under PREFS_CLIENTE, which removeDadosLogin clears
     * on logout.
     */
    public static void armazenaCliente(Context context, AuxClientes cliente) throws Exception {
        String sJSONCliente = Apoio.criaGsonPadrao().toJson(cliente);
        sJSONCliente = android.util.Base64.encodeToString(Apoio.compacta(android.util.Base64.encode(sJSONCliente.getBytes("UTF-8"), android.util.Base64.DEFAULT)), android.util.Base64.DEFAULT);
        Apoio.gravaPrefsValorString(context, "PREFS_CLIENTE", sJSONCliente);
    }

    /**
     * Reverses armazenaCliente; null when the key is absent.
     */
    public static AuxClientes retornaCliente(Context context) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        AuxClientes cliente = null;
        String jsonString = Apoio.retornaPrefsValorString(context, "PREFS_CLIENTE", null);
        if (jsonString != null) {
            byte[] arrDados = Apoio.descompacta(android.util.Base64.decode(jsonString, android.util.Base64.DEFAULT));
            jsonString = new String(android.util.Base64.decode(arrDados, android.util.Base64.DEFAULT), "UTF-8");
            if (!jsonString.equals(""))
                cliente = gson.fromJson(jsonString, AuxClientes.class);
        }
        return cliente;
    }

    /**
     * Same encoding chain, under PREFS_LOJA_DADOS. The toolbar, image, card and button helpers in
     * this class read that key to decide personalization.
     */
    public static void armazenaLoja(Context context, Loja loja) throws Exception {
        String sJSONLoja = Apoio.criaGsonPadrao().toJson(loja);
        sJSONLoja = android.util.Base64.encodeToString(Apoio.compacta(android.util.Base64.encode(sJSONLoja.getBytes("UTF-8"), android.util.Base64.DEFAULT)), android.util.Base64.DEFAULT);
        Apoio.gravaPrefsValorString(context, "PREFS_LOJA_DADOS", sJSONLoja);
    }

    /**
     * Null when no store was saved. Callers in this class treat null as "no personalization" and
     * fall back to the app colors.
     */
    public static Loja retornaDadosLoja(Context context) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        Loja loja = null;
        String jsonString = Apoio.retornaPrefsValorString(context, "PREFS_LOJA_DADOS", null);
        if (jsonString != null) {
            byte[] arrDados = Apoio.descompacta(android.util.Base64.decode(jsonString, android.util.Base64.DEFAULT));
            jsonString = new String(android.util.Base64.decode(arrDados, android.util.Base64.DEFAULT), "UTF-8");
            if (!jsonString.equals(""))
                loja = gson.fromJson(jsonString, Loja.class);
        }
        return loja;
    }

    /**
     * Stored as plain JSON, without the Base64 and compacta chain used for the model objects.
     */
    public static void gravaPrefsValorArray(Context context, String sKey, ArrayList arrValor) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        String jsonArray = gson.toJson(arrValor);
        gravaPrefsValorString(context, sKey, jsonArray);
    }

    /**
     * The raw ArrayList.class target makes Gson rebuild elements as its default types, maps for
     * objects and Double for numbers, not the original element classes. A missing key gives null.
     */
    public static ArrayList retornaPrefsValorArray(Context context, String sKey) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        ArrayList arrLista = null;
        String jsonArray = retornaPrefsValorString(context, sKey, null);
        if(jsonArray != null)
            arrLista = gson.fromJson(jsonArray, ArrayList.class);
        return arrLista;
    }

    public static void excluiPrefsValorArray(Context context, String sKey) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(sKey);
        editor.commit();
    }

    /**
     * Overwrites any existing cart with an empty one whose user code is -1.
     */
    public static void iniciaPedidoCarrinho(Context context) throws Exception {
        PedidoCarrinho pedido = new PedidoCarrinho();
        pedido.iCdUsuarioMobile = -1;
        pedido.arrItens = new ArrayList<PedidoCarrinhoItem>();
        Apoio.atualizaPedidoCarrinho(context, pedido);
    }

    /**
     * Stores the whole cart as plain JSON under PREFS_PEDIDO_CARRINHO; each change rewrites the
     * full object.
     */
    public static void atualizaPedidoCarrinho(Context context, PedidoCarrinho pedidoCarrinho) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        String jsonArray = gson.toJson(pedidoCarrinho);
        Apoio.gravaPrefsValorString(context, "PREFS_PEDIDO_CARRINHO", jsonArray);
    }

    /**
     * Null until iniciaPedidoCarrinho or atualizaPedidoCarrinho has run at least once.
     */
    public static PedidoCarrinho obtemPedidoPrefs(Context context) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        PedidoCarrinho pedidoCarrinho = null;
        String jsonArray = Apoio.retornaPrefsValorString(context, "PREFS_PEDIDO_CARRINHO", null);
        if (jsonArray != null)
            pedidoCarrinho = gson.fromJson(jsonArray, PedidoCarrinho.class);
        return pedidoCarrinho;
    }

    /**
     * The payload is serialized first and embedded as a JSON string in sObjeto, so the outer JSON
     * carries JSON text inside it. sVersao joins versionName and versionCode, for example "2.3"
     * and 45 give "2.3.45". iCdCliente is 0 until PREFS_COD_CLI_SERVIDOR is stored.
     */
    public static String montaObjetoEnvioJSON(Object objeto) throws Exception{
        Gson gson = Apoio.criaGsonPadrao();
        PackageInfo pInfoVersao = AplicacaoSingleton.getContext().getPackageManager().getPackageInfo(AplicacaoSingleton.getContext().getPackageName(), 0);
        String sVersao = pInfoVersao.versionName;
        int iBuild = pInfoVersao.versionCode;

        ObjetoEnvio objetoEnvio = new ObjetoEnvio();
        objetoEnvio.sObjeto = gson.toJson(objeto);
        objetoEnvio.sVersao = sVersao + "." + iBuild;
        objetoEnvio.iIdioma = Apoio.idiomaAplicativo();
        objetoEnvio.iPlataforma = 1; //Android
        objetoEnvio.iCdCliente = Apoio.retornaPrefsValorInt(AplicacaoSingleton.getContext(), "PREFS_COD_CLI_SERVIDOR", 0);//CÓDIGO DO CLIENTE PARA COMUNICAÇÃO COM O SERVIDOR.
        objetoEnvio.iFlTipoProduto = 0;

        String sDadosJson = gson.toJson(objetoEnvio);
        return sDadosJson;
    }

    /**
     * Language code "en" maps to 2, "es" to 3, and every other language, Portuguese included, to
     * 1; the comparison ignores case.
     */
    public static int idiomaAplicativo() throws Exception {
        String sIdioma = Locale.getDefault().getLanguage();
        if (sIdioma.compareToIgnoreCase("en") == 0) {
            return 2;
        } else if (sIdioma.compareToIgnoreCase("es") == 0) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * The soft keyboard is requested only when the view actually took focus.
     */
    public static void requisitarFoco(View view, AppCompatActivity activity) throws Exception {
        boolean focused = view.requestFocus();
        if (focused) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * A hierarchy adapter, rather than a plain type adapter, is needed because Calendar instances
     * are concrete subclasses such as GregorianCalendar. Every store and read in this class builds
     * Gson here, so dates serialize the same way both directions.
     */
    public static Gson criaGsonPadrao() throws Exception {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(Calendar.class, new GsonBuilderTypeAdapterCalendar());
        return gsonBuilder.create();
    }

    /**
     * Clears only the user and client keys; cart, card and store data stay stored. The Facebook
     * and Google sessions are signed out only when one is active, so the call can be made when
     * neither login was used.
     */
    public static void removeDadosLogin(Context context, GoogleSignInClient mGoogleSignInClient) throws Exception {
        Apoio.excluiPrefsValorString(context, "PREFS_USUARIO");
        Apoio.excluiPrefsValorString(context, "PREFS_CLIENTE");

        if (AccessToken.isCurrentAccessTokenActive())
            LoginManager.getInstance().logOut();

        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if(googleSignInAccount != null)
            mGoogleSignInClient.signOut();
    }

    /**
     * Returns true at the first character of the requested class: 1 uppercase, 2 lowercase, 3
     * digit. Null, empty text or any other iTipo gives false. For example, "abC" with type 1 is
     * true at the third character.
     */
    public static boolean verificaCaracteresValidos(String sConteudo, int iTipo) {
        if( (sConteudo == null) || (sConteudo.equals("")) )
            return false;

        for(int iCont = 0; iCont < sConteudo.length(); iCont++){
            char c = sConteudo.charAt(iCont);
            if(iTipo == 1){ //1 - Maiúscula.
                if (Character.isUpperCase(c)) {
                    return true;
                }
            }
            else if(iTipo == 2){ //2 - Minúscula.
                if (Character.isLowerCase(c)) {
                    return true;
                }
            }
            else  if(iTipo == 3){ //3 - Número.
                if (Character.isDigit(c)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only 10 or 11 character numbers are taken to carry a two-digit area code; "11987654321"
     * gives "11", and other lengths give "".
     */
    public static String recuperarDDDTelefone(String sTelefone) {
        String sDDD = "";
        if( (sTelefone.length() >= 10) && (sTelefone.length() < 12) ){
            sDDD = sTelefone.substring(0, 2);
        }
        return sDDD;
    }

    /**
     * Lengths 8 or 9 are returned whole as a local number, and 10 or 11 lose their first two
     * characters. Any other length returns "", so "11987654321" becomes "987654321".
     */
    public static String removerDDDTelefone(String sTelefone) {
        String sTelefoneSemDDD = "";
        if( (sTelefone.length() >= 8) && (sTelefone.length() < 10) ) {
            sTelefoneSemDDD = sTelefone;
        }
        else if( (sTelefone.length() >= 10) && (sTelefone.length() < 12) ) {
            sTelefoneSemDDD = sTelefone.substring(2, sTelefone.length());
        }
        return sTelefoneSemDDD;
    }

    /**
     * Collects device details for the server. The carrier name falls back to "INDEFINIDO" when
     * empty. The connection type is "WIFI", the mobile subtype name, or "ND" when there is no
     * network or no subtype. The token falls back to "fail" when prefs_token was never stored.
     */
    public static UsuarioAparelho obtemAparelhoUsuario(Context context) throws Exception {
        String sVersaoSO = Build.VERSION.RELEASE;
        String sSO = "Android SDK: " + Build.VERSION.SDK_INT + " (" + sVersaoSO + ")";

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        String sDimensaoTela = display.getWidth() + "x" + display.getHeight();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sOperadora = tm.getNetworkOperatorName();
        sOperadora = sOperadora.length() == 0 ? "INDEFINIDO" : sOperadora;

        String sTipoConexao = "ND";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            sTipoConexao = "WIFI";
        }else if(networkInfo != null){
            sTipoConexao = networkInfo.getSubtypeName();
            if(sTipoConexao == null)
                sTipoConexao = "ND";
        }

        String sToken = Apoio.retornaPrefsValorString(context, "prefs_token", "fail");

        UsuarioAparelho usuarioAparelho = new UsuarioAparelho();
        usuarioAparelho.sDsMarcaAparelho = getDeviceName();
        usuarioAparelho.sDsModeloAparelho = getModelName();
        usuarioAparelho.sDsSo = "ANDROID";
        usuarioAparelho.sDsSoVersao = sSO;
        usuarioAparelho.sDsDimensaoTela = sDimensaoTela;
        usuarioAparelho.sDsOperadora = sOperadora;
        usuarioAparelho.sDsTipoConexao = sTipoConexao;
        usuarioAparelho.sDsToken = sToken;
        return usuarioAparelho;
    }

    /**
     * Same OS text and token fallback as obtemAparelhoUsuario, without screen, carrier or
     * connection fields. FlTipoProduto is set to 1, while montaObjetoEnvioJSON sends
     * iFlTipoProduto 0.
     */
    public static TokenSemUsuario obtemTokenSemUsuario(Context context) throws Exception {
        String sVersaoSO = Build.VERSION.RELEASE;
        String sSO = "Android SDK: " + Build.VERSION.SDK_INT + " (" + sVersaoSO + ")";
        String sToken = Apoio.retornaPrefsValorString(context, "prefs_token", "fail");

        TokenSemUsuario tokenSemUsuario = new TokenSemUsuario();
        tokenSemUsuario.sDsMarcaAparelho = getDeviceName();
        tokenSemUsuario.sDsModeloAparelho = getModelName();
        tokenSemUsuario.sDsSo = "ANDROID";
        tokenSemUsuario.sDsSoVersao = sSO;
        tokenSemUsuario.sDsToken = sToken;
        tokenSemUsuario.FlTipoProduto = 1;
        return tokenSemUsuario;
    }

    public static String getDeviceName() throws Exception {
        String manufacturer = Build.MANUFACTURER;
        return convertePrimeiroCaracterStringMaiuscula(manufacturer);
    }

    public static String getModelName() throws Exception {
        String model = Build.MODEL;
        return convertePrimeiroCaracterStringMaiuscula(model);
    }

    /**
     * Null or empty gives ""; otherwise only the first character is uppercased and the rest is
     * kept, so "abc" becomes "Abc".
     */
    public static String convertePrimeiroCaracterStringMaiuscula(String s) throws Exception {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Sums iQuantidade over every product of the category; it serves as the divisor for
     * equal-share pricing in valorProdutosSelecionadosCombo.
     */
    public static int quantidadeSelecionadaCombo(Cardapio combo) throws Exception {
        int iQuantidadeSelecionada = 0;
        for(Material produto : combo.arrProdutos ){
            iQuantidadeSelecionada += produto.iQuantidade;
        }
        return iQuantidadeSelecionada;
    }

    /**
     * One entry per chosen product across all combo categories, as "quantity - name"; unchosen
     * products are skipped.
     */
    public static ArrayList<String> montarArrayObservacoesCombo(Material item) throws Exception {
        ArrayList<String> arrNomeItensCombo = new ArrayList<>();
        for (Cardapio categoria : item.arrProdutosCombo) {
            for (Material itemComboRepeticao : categoria.arrProdutos) {
                if (itemComboRepeticao.iQuantidade > 0) {
                    arrNomeItensCombo.add(itemComboRepeticao.iQuantidade + " - " + itemComboRepeticao.sDescNome);
                }
            }
        }
        return arrNomeItensCombo;
    }

    /**
     * Adds the quantity of cart items with the same material code and the same combo flag to the
     * new item's quantity. The item being edited is skipped by position, and a null itemAlterar
     * forces position -1 so none is skipped. For example, with the cart [X×2, X×3], editing
     * position 1 with X×1 gives 1+2 = 3.
     */
    public static int retornaQtdItensAdicionados(Context context, Material itemNovo, int iPosicaoItemAlterar, PedidoCarrinhoItem itemAlterar) throws Exception {
        String sCdMaterialNovoItem = itemNovo.sCdMaterial;
        PedidoCarrinho pedido = Apoio.obtemPedidoPrefs(context);

        int iQuantidadeNovaItem = itemNovo.iQuantidade;
        if(itemAlterar == null)
            iPosicaoItemAlterar = -1;

        if(pedido != null){
            int iPosicao = 0;
            for(PedidoCarrinhoItem itemDoPedido : pedido.arrItens){
                // Matching needs both the code and bCombo, so a combo and a plain item with the
                // same code are counted apart.
                if(itemDoPedido.material.sCdMaterial.equals(sCdMaterialNovoItem) && itemDoPedido.material.bCombo == itemNovo.bCombo) {
                    if(iPosicao != iPosicaoItemAlterar){
                        iQuantidadeNovaItem += itemDoPedido.material.iQuantidade;
                    }
                }
                iPosicao++;
            }
        }

        return iQuantidadeNovaItem;
    }

    /**
     * Sums each category's subtotal. Within a category, each selected product adds according to
     * iFlPrecificacao. With iFlQuantificacao 1, each unit is scaled by 1 over the category's total
     * selected quantity.
     */
    public static double valorProdutosSelecionadosCombo(Material item) throws Exception {
        double dValorProdutosSelecionados = 0.0d;
        double dValorSubTotalCategoria;
        double dFatorQuantificacao;
        double dValorCategoria;

        for (Cardapio categoria : item.arrProdutosCombo) {
            dValorSubTotalCategoria = 0.0;
            for(Material itemCombo : categoria.arrProdutos){
                if (itemCombo.iQuantidade > 0) {
                    // Evaluated only for a selected product, so the divisor includes that
                    // product's quantity. For example, two products of quantity 1 each give a
                    // factor of 0.5.
                    if(categoria.iFlQuantificacao == 1) //Se os itens forem dividirem o peso igualmente entre as categorias.
                        dFatorQuantificacao = 1.0d / Apoio.quantidadeSelecionadaCombo(categoria);
                    else
                        dFatorQuantificacao = 1.0d;

                    // Each unit adds the highest selected price times the factor. With 10 and 20,
                    // each at quantity 1 and factor 0.5, the subtotal is 20×0.5 + 20×0.5 = 20.
                    if(categoria.iFlPrecificacao == 1) { //Em caso de o valor da categoria corresponder ao item de maior valor.
                        dValorCategoria = Apoio.retornaMaiorValorCombo(categoria.arrProdutos);
                        for (int i = 0; i < itemCombo.iQuantidade; i++) {
                            dValorSubTotalCategoria += dValorCategoria * dFatorQuantificacao;
                        }
                    }else if(categoria.iFlPrecificacao == 2) { //Em caso de o valor da categoria corresponder à média de valor dos itens com quantidade diferente de 0.
                        // Assigns rather than adds, so the subtotal is the weighted average once,
                        // whatever the number of selected products; 10 and 20 give 15.
                        dValorSubTotalCategoria = Apoio.retornaMediaValorCombo(categoria.arrProdutos);
                    }else if(categoria.iFlPrecificacao == 4){ //Em caso de a categoria não possuir dinâmica de precificação.
                        dValorSubTotalCategoria = 0.0d;
                    }else{
                        for (int i = 0; i < itemCombo.iQuantidade; i++) { //Em caso de o valor da categoria corresponder à soma dos itens selecionados.
                            // A positive category price overrides each product's own price. With
                            // prices 10 and 20 and factor 0.5, this sums to 5 + 10 = 15.
                            dValorCategoria = categoria.dNrPreco > 0.0d ? categoria.dNrPreco : itemCombo.dNrPreco;
                            dValorCategoria = dValorCategoria * dFatorQuantificacao;
                            dValorSubTotalCategoria = dValorSubTotalCategoria + dValorCategoria;
                        }
                    }
                }
            }
            dValorProdutosSelecionados = dValorProdutosSelecionados + dValorSubTotalCategoria;
        }
        return dValorProdutosSelecionados;
    }

    /**
     * Considers only products with a positive quantity; returns 0.0 when none is selected.
     */
    public static double retornaMaiorValorCombo(ArrayList<Material> arrProdutos) throws Exception {
        double dValor = 0.0d;
        for(Material material: arrProdutos) {
            if( (material.iQuantidade > 0) && (material.dNrPreco > dValor) ){
                dValor = material.dNrPreco;
            }
        }
        return dValor;
    }

    /**
     * Weighted by quantity: 10 at quantity 2 and 16 at quantity 1 give 36/3 = 12. With nothing
     * selected the result stays 0.0 instead of dividing by zero.
     */
    public static double retornaMediaValorCombo(ArrayList<Material> arrProdutos) throws Exception {
        double dValor = 0.0d;
        double dSomaValor = 0.0d;
        double dQuantidade = 0.0d;
        for(Material material: arrProdutos) {
            if( material.iQuantidade > 0 ){
                dSomaValor = dSomaValor + (material.dNrPreco * material.iQuantidade);
                dQuantidade = dQuantidade + material.iQuantidade;
            }
        }
        if(dQuantidade > 0)
            dValor = dSomaValor / dQuantidade;
        return dValor;
    }

    /**
     * The dialog is shown before it is returned and cannot be cancelled by the user, so the caller
     * must close it with escondeProgressBar. The message label is hidden and the spinner is tinted
     * with colorPrimary.
     */
    public static AlertDialog criarProgressBar(Context context) {
        AlertDialog.Builder dialogBuilder = null;
        if (context != null) {
            dialogBuilder = new AlertDialog.Builder(context);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dlg_progress_bar, null);
        dialogBuilder.setView(dialogView);

        ProgressBar pBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        TextView lblMensagem = (TextView) dialogView.findViewById(R.id.lblMensagemDialog);
        lblMensagem.setVisibility(View.GONE);
        pBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        AlertDialog alertDialogSdk = dialogBuilder.create();
        alertDialogSdk.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialogSdk.setCancelable(false);
        alertDialogSdk.show();

        return alertDialogSdk;
    }

    /**
     * Safe to call with null or an already closed dialog. Any exception from dismiss, such as when
     * the owning window is gone, is ignored.
     */
    public static void escondeProgressBar(AlertDialog alertDialogSdk) {
        try {
            if ((alertDialogSdk != null) && (alertDialogSdk.isShowing())) {
                alertDialogSdk.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * mutate keeps the tint from spreading to other users of the same drawable. Without stored
     * personalization the arrow takes cor_app. With it, the toolbar tag chooses between sDsCorApp
     * and sDsCorTransparenteInicio; the latter falls back to cor_app_texto when empty.
     * Color.parseColor throws on a malformed color string.
     */
    public static void carregaToolbarVoltar(Toolbar toolbar, OblevexActivity activity) throws Exception {
        Loja loja = Apoio.retornaDadosLoja(activity);
        Drawable backArrow = ContextCompat.getDrawable(activity, R.mipmap.menu_voltar).mutate();

        if((loja == null) || (loja.personalizacao == null) || (loja.personalizacao.iFlPersonalizarAutoatend != 1)){
            backArrow.setColorFilter(ContextCompat.getColor(activity, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
        }else{
            if (Apoio.verificaPersonalizacaoTag(toolbar, "toolbarCorApp")) {
                backArrow.setColorFilter(Color.parseColor(loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
            }else if (Apoio.verificaPersonalizacaoTag(toolbar, "toolbarCorTransparenteInicio")) {
                if ((loja.personalizacao.sDsCorTransparenteInicio == null) || (loja.personalizacao.sDsCorTransparenteInicio.equals(""))) {
                    backArrow.setColorFilter(activity.getResources().getColor(R.color.cor_app_texto), PorterDuff.Mode.SRC_ATOP);
                } else {
                    backArrow.setColorFilter(Color.parseColor(loja.personalizacao.sDsCorTransparenteInicio), PorterDuff.Mode.SRC_ATOP);
                }
            }else{
                backArrow.setColorFilter(ContextCompat.getColor(activity, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
            }
        }

        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationContentDescription("back");
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Same toolbar setup with a fixed cor_qlub tint and no store lookup.
     */
    public static void carregaToolbarVoltarQlub(Toolbar toolbar, OblevexActivity activity) throws Exception {
        Drawable backArrow = ContextCompat.getDrawable(activity, R.mipmap.menu_voltar).mutate();
        backArrow.setColorFilter(ContextCompat.getColor(activity, R.color.cor_qlub), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationContentDescription("back");
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Uses the white arrow resource tinted colorPrimary, with no store lookup.
     */
    public static void carregaImagemVoltarSobre(Toolbar toolbar, OblevexActivity activity) throws Exception {
        Drawable backArrow = ContextCompat.getDrawable(activity, R.mipmap.menu_voltar_branco);
        backArrow.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationContentDescription("back");

        activity.setSupportActionBar(toolbar);
    }

    /**
     * Glide shows a spinning placeholder while loading and keeps both source and transformed
     * images on disk. The error image is the app logo without personalization. With
     * personalization it is images/loja.png from the app folder, which createFromPath gives as
     * null when that file is missing.
     */
    public static void obtemImagemProduto(Context context, ImageView imgImagemProduto, String sDsCaminhoImagem, Loja loja) throws Exception {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(10);
        circularProgressDrawable.setCenterRadius(60);
        circularProgressDrawable.start();

        RequestOptions cachingOptions = new RequestOptions();
        cachingOptions.placeholder(circularProgressDrawable);
        cachingOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        RequestOptions.signatureOf(new ObjectKey(String.valueOf(System.currentTimeMillis())));

        if((loja == null) || (loja.personalizacao == null) || (loja.personalizacao.iFlPersonalizarAutoatend != 1)){
            cachingOptions.error(R.drawable.imagem_logo_colorido);
        }else{
            String sDsCaminhoLoja = Apoio.getPathApp(context) + context.getString(R.string.barra) + "images/" + "loja.png";
            cachingOptions.error(Drawable.createFromPath(sDsCaminhoLoja));
        }

        Glide.with(context).load(sDsCaminhoImagem).apply(cachingOptions).listener(new GlideCustomPlaceholder(context, imgImagemProduto)).into(imgImagemProduto);
    }

    /**
     * Reads images/loja_branco.png or images/loja.png from the app folder. decodeFile returns null
     * when the file is missing or unreadable, and then the bundled logo is shown instead.
     */
    public static void obtemImagemlojaPasta(Context context, ImageView imgImagemLoja, boolean bFlLetraBranca) throws Exception{
        StringBuilder sbCaminhoImagemLoja = new StringBuilder();
        sbCaminhoImagemLoja.append(Apoio.getPathApp(context));
        sbCaminhoImagemLoja.append(context.getString(R.string.barra));
        sbCaminhoImagemLoja.append("images/");
        if(bFlLetraBranca)
            sbCaminhoImagemLoja.append("loja_branco");
        else
            sbCaminhoImagemLoja.append("loja");
        sbCaminhoImagemLoja.append(".png");

        Bitmap bmImagemLoja = BitmapFactory.decodeFile(sbCaminhoImagemLoja.toString());
        if(bmImagemLoja != null) {
            imgImagemLoja.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgImagemLoja.setImageBitmap(bmImagemLoja);
        }else{
            imgImagemLoja.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgImagemLoja.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.imagem_logo_colorido));
        }
    }

    /**
     * Same loading setup as obtemImagemProduto, but the error image is always imagem_restaurante
     * and no listener is attached.
     */
    public static void obtemImagemLoja(Context context, ImageView imgImagemProduto, String sDsCaminhoImagem) throws Exception {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(10);
        circularProgressDrawable.setCenterRadius(60);
        circularProgressDrawable.start();

        RequestOptions cachingOptions = new RequestOptions();
        cachingOptions.placeholder(circularProgressDrawable);
        cachingOptions.error(R.drawable.imagem_restaurante);
        cachingOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        RequestOptions.signatureOf(new ObjectKey(String.valueOf(System.currentTimeMillis())));

        Glide.with(context).load(sDsCaminhoImagem).apply(cachingOptions).into(imgImagemProduto);
    }

    /**
     * Picks one of four typeface styles from the two flags; the branches cover every combination,
     * so exactly one setTypeface call runs.
     */
    public static void setaFonte(Context context, TextView texto, int iCdFonte, boolean bFlNegrito, boolean bFlItalico) throws Exception {
        Typeface font = ResourcesCompat.getFont(context, iCdFonte);
        if((!bFlNegrito) && (!bFlItalico)){
            texto.setTypeface(font);
        }else if((bFlNegrito) && (!bFlItalico)){
            texto.setTypeface(font, Typeface.BOLD);
        }else if((!bFlNegrito) && (bFlItalico)){
            texto.setTypeface(font, Typeface.ITALIC);
        }else if((bFlNegrito) && (bFlItalico)){
            texto.setTypeface(font, Typeface.BOLD_ITALIC);
        }
    }

    /**
     * Reads the input two hex characters at a time and appends each value as one char, so "4142"
     * gives "AB". Odd-length input throws at the last pair, and non-hex pairs throw
     * NumberFormatException.
     */
    public static String stringHexaParaBase64(String s) throws Exception {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < s.length(); i += 2) {
            String str = s.substring(i, i+2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Drops every dot and parses the rest, so "2.3.45" becomes 2345. Digit counts per part are not
     * kept apart.
     */
    public static long converteVersaoParaLong(String sVersao) throws Exception {
        return Long.parseLong(sVersao.replace(".", ""));
    }

    /**
     * Tries the store app's scheme first and, when no activity handles it, opens the web store
     * page instead.
     */
    public static void abreLojaApp(Context context) {
        Intent intent;
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * Luhn check done in pairs from the right: the left digit of each pair is doubled, with a
     * two-digit result reduced to its digit sum. On odd lengths the leading digit is added alone.
     * For example, "4242424242424242" gives eight pairs of 8+2 = 80, so it passes. Any non-digit
     * makes Integer.valueOf throw and the method return false. An empty string leaves both sums at
     * 0 and returns true.
     */
    public static boolean validaNumeroCartaoCredito(String sNumeroCartao) {
        int sumOfDoubleID = 0, sumOfRestID = 0;

        try {
            String stringArray[] = new String[sNumeroCartao.length()];

            for (int i = 0; i < sNumeroCartao.length(); i++) {
                stringArray[i] = "" + sNumeroCartao.charAt(i);
            }

            for (int i = stringArray.length - 1; i >= 0; i = i - 2) {
                if (i > 0) {
                    int prodtIDs = 0;
                    prodtIDs = Integer.valueOf(stringArray[i - 1]) * 2;
                    if (prodtIDs > 9) {
                        int valToAdd = 1;
                        String strA = "" + prodtIDs;
                        valToAdd = Integer.valueOf(strA.substring(0,1));
                        prodtIDs = valToAdd + Integer.valueOf(strA.substring(1));
                    }
                    sumOfDoubleID = sumOfDoubleID + prodtIDs + Integer.valueOf(stringArray[i]);
                } else {
                    sumOfRestID += Integer.valueOf(stringArray[0]);
                }
            }

            if (((sumOfDoubleID + sumOfRestID) % 10) == 0) {
                return true;
            }else{
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns a brand code and sets the matching image: 0 cartao_visa, 1 cartao_master, 2
     * cartao_amex, 3 cartao_elo, 4 cartao_discover, 5 cartao_diners, 6 default image, 7
     * cartao_jcb, 8 cartao_hipercard. It returns -1 when the number has fewer than 6 digits after
     * removing spaces, or when the matched prefix has the wrong length; the tinted default image
     * stays in that case.
     */
    public static int montaBandeiraCartao(String sNumeroCartao, ImageView imgImagemBandeira, Context context, Loja loja) throws Exception {
        //Ajustando cores...
        Drawable image = ContextCompat.getDrawable(context, R.drawable.cartao_padrao);
        if((loja == null) || (loja.personalizacao == null) || (loja.personalizacao.iFlPersonalizarAutoatend != 1)){
            image.setColorFilter(ContextCompat.getColor(context, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
        }else{
            image.setColorFilter(Color.parseColor(loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
        }

        //Tratamento para mostrar a bandeira do cartão.
        sNumeroCartao = sNumeroCartao.replace(" ", "");

        // The tinted default is set first so a short or unknown number still shows a card image.
        imgImagemBandeira.setImageDrawable(image);
        if( (sNumeroCartao.length() < 6) ){
            return -1;
        }

        String group1 = sNumeroCartao.substring(0, 1);
        String group2 = sNumeroCartao.substring(0, 2);
        String group3 = sNumeroCartao.substring(0, 3);
        String group4 = sNumeroCartao.substring(0, 4);
        String group5 = sNumeroCartao.substring(0, 5);
        String group6 = sNumeroCartao.substring(0, 6);
        int iGroup6;

        // Parses the first six digits for the numeric range checks below; the string prefixes are
        // still compared as text.
        iGroup6 = Apoio.tryParse(group6);

        //IF - ELO.
        if( (group4.equals("4011"))             ||
            (group4.equals("4576"))             ||
            (group4.equals("5067"))             ||
            (group5.equals("36297"))            ||
            (group6.equals("431274"))           ||
            (group6.equals("438935"))           ||
            (group6.equals("451416"))           ||
            (group6.equals("457393"))           ||
            (group6.equals("504175"))           ||
            (group6.equals("627780"))           ||
            (group6.equals("636297"))           ||
            (group6.equals("636368"))           ||
            ((iGroup6 >= 506699) && (iGroup6 <= 506778))   ||
            ((iGroup6 >= 509000) && (iGroup6 <= 509999))   ||
            ((iGroup6 >= 650031) && (iGroup6 <= 650033))   ||
            ((iGroup6 >= 650035) && (iGroup6 <= 650051))   ||
            ((iGroup6 >= 650405) && (iGroup6 <= 650439))   ||
            ((iGroup6 >= 650485) && (iGroup6 <= 650538))   ||
            ((iGroup6 >= 650541) && (iGroup6 <= 650598))   ||
            ((iGroup6 >= 650700) && (iGroup6 <= 650718))   ||
            ((iGroup6 >= 650720) && (iGroup6 <= 650727))   ||
            ((iGroup6 >= 650901) && (iGroup6 <= 650920))   ||
            ((iGroup6 >= 651652) && (iGroup6 <= 651679))   ||
            ((iGroup6 >= 655000) && (iGroup6 <= 655019))   ||
            ((iGroup6 >= 655021) && (iGroup6 <= 655058))
        ){
            // Prefix groups are tested in order and only the first match is checked for length.
            // The first list includes prefixes starting with 4 and 5, so it must stay ahead of the
            // single-digit tests. A first-list prefix of the wrong length returns -1 without
            // trying later branches.
            if(sNumeroCartao.length() == 16) {
                imgImagemBandeira.setImageResource(R.drawable.cartao_elo);
                return 3;
            }
        //IF - VISA.
        }else if(group1.equals("4")){
            if( (sNumeroCartao.length() == 13) ||
                (sNumeroCartao.length() == 16)     ) {
                imgImagemBandeira.setImageResource(R.drawable.cartao_visa);
                return 0;
            }
        }else if(group2.equals("50")){
            if(sNumeroCartao.length() == 16) {
                imgImagemBandeira.setImageDrawable(image);
                return 6;
            }
        //IF - MASTERCARD.
        }else if(group1.equals("5") || group1.equals("2")){
            if(sNumeroCartao.length() == 16) {
                imgImagemBandeira.setImageResource(R.drawable.cartao_master);
                return 1;
            }
        //IF - AMEX.
        }else if(group2.equals("34") || group2.equals("37")){
            if(sNumeroCartao.length() == 15) {
                imgImagemBandeira.setImageResource(R.drawable.cartao_amex);
                return 2;
            }
        //IF - HIPERCARD.
        }else if((group4.equals("3841")) ||
            (group4.equals("6370")) ||
            (group4.equals("6376")) ||
            (group6.equals("606282"))     ){
            if( (sNumeroCartao.length() == 13) ||
                (sNumeroCartao.length() == 16)     ) {
                imgImagemBandeira.setImageResource(R.drawable.cartao_hipercard);
                return 8;
            }
        //IF - DINERS.
        }else if( (group2.equals("36")) ||
            (group2.equals("38")) ||
            (group3.equals("300")) ||
            (group3.equals("301")) ||
            (group3.equals("302")) ||
            (group3.equals("303")) ||
            (group3.equals("304")) ||
            (group3.equals("305"))    ){
            if((sNumeroCartao.length() == 14) ||
                    (sNumeroCartao.length() == 16)
            ) {
                imgImagemBandeira.setImageResource(R.drawable.cartao_diners);
                return 5;
            }
        }else if(group2.equals("35")){
            if(sNumeroCartao.length() == 16) {
                imgImagemBandeira.setImageResource(R.drawable.cartao_jcb);
                return 7;
            }
        }else if(group2.equals("64") ||
                group2.equals("65") ||
                group3.equals("622") ||
                group4.equals("6011")
        ){
            if(sNumeroCartao.length() == 16) {
                imgImagemBandeira.setImageResource(R.drawable.cartao_discover);
                return 4;
            }
        }

        return -1;
    }

    /**
     * Uses the same code table as montaBandeiraCartao, so a stored code redraws the same image.
     * Code 6 and any unknown code show the default card tinted with the store color or cor_app.
     */
    public static void mostraImagemBandeiraCartao (int iCdBandeiraCartao, ImageView imgImagemBandeira, Context context, Loja loja) throws Exception {
        //Ajustando cores...
        Drawable image_cartao = ContextCompat.getDrawable(context, R.drawable.cartao_padrao);
        if((loja == null) || (loja.personalizacao == null) || (loja.personalizacao.iFlPersonalizarAutoatend != 1)){
            image_cartao.setColorFilter(ContextCompat.getColor(context, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
        }else{
            image_cartao.setColorFilter(Color.parseColor(loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
        }

        //Verificando qual a bandeira...
        if(iCdBandeiraCartao == 0){
            imgImagemBandeira.setImageResource(R.drawable.cartao_visa);
        }else if(iCdBandeiraCartao == 1){
            imgImagemBandeira.setImageResource(R.drawable.cartao_master);
        }else if(iCdBandeiraCartao == 2){
            imgImagemBandeira.setImageResource(R.drawable.cartao_amex);
        }else if(iCdBandeiraCartao == 3){
            imgImagemBandeira.setImageResource(R.drawable.cartao_elo);
        }else if(iCdBandeiraCartao == 4){
            imgImagemBandeira.setImageResource(R.drawable.cartao_discover);
        }else if(iCdBandeiraCartao == 5){
            imgImagemBandeira.setImageResource(R.drawable.cartao_diners);
        }else if(iCdBandeiraCartao == 6){
            imgImagemBandeira.setImageDrawable(image_cartao);
        }else if(iCdBandeiraCartao == 7){
            imgImagemBandeira.setImageResource(R.drawable.cartao_jcb);
        }else if(iCdBandeiraCartao == 8){
            imgImagemBandeira.setImageResource(R.drawable.cartao_hipercard);
        }else{
            imgImagemBandeira.setImageDrawable(image_cartao);
        }
    }

    //******************************************FUNÇÕES OPINIÃO LOJA.******************************************//
    public static boolean mostraMensagemOpiniaoLoja(Context context) throws Exception {
        // Counts calls in PREFS_AVISO_OPINIAO. From 0 the counter climbs to 5 without showing. The
        // sixth call reads 5, resets it to 1 and returns true, and every fifth call after that
        // returns true again.
        boolean bFlMostrarMensagem = false;
        int iValorAviso = Apoio.retornaPrefsValorInt(context, "PREFS_AVISO_OPINIAO", 0);

        if(iValorAviso == 5){
            Apoio.gravaPrefsValorInt(context, "PREFS_AVISO_OPINIAO", 1);
            bFlMostrarMensagem = true;
        } else{
            Apoio.gravaPrefsValorInt(context, "PREFS_AVISO_OPINIAO", iValorAviso+1);
        }

        return bFlMostrarMensagem;
    }
    //******************************************FUNÇÕES OPINIÃO LOJA.******************************************//

    //******************************************FUNÇÕES COMUNICAÇÃO WHATSAPP.******************************************//
    public static void contatoViaWhatsapp(String sTelefone, String sMensagem, Context context) throws Exception {
        // An empty phone opens the bare chat address and ignores the message. The message is
        // trimmed and percent-encoded by Uri.encode before it is appended as the text parameter.
        String sUrl = "https://wa.me/";
        if(!sTelefone.trim().isEmpty()) {
            sUrl = "https://wa.me/" + sTelefone.trim();
            if (!sMensagem.trim().isEmpty()) {
                sUrl = sUrl + "?text=";
                sUrl = sUrl + Uri.encode(sMensagem.trim());
            }
        }

        Uri webpage = Uri.parse(sUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }
    //******************************************FUNÇÕES COMUNICAÇÃO WHATSAPP.******************************************//

    //******************************************FUNÇÕES GERAIS APP PERSONALIZADO.******************************************//
    public static boolean verificaPersonalizacaoTag(View view, String sTag) throws Exception{
        // Substring match on the tag text, so one tag can carry several markers, such as
        // "buttonCorApp toolbarCorApp"; a null tag is false.
        return (view.getTag() != null) && (view.getTag().toString().contains(sTag));
    }

    /**
     * Treats the input as dp and returns whole pixels for the current density; at density 2.0, an
     * input of 2 gives 4.
     */
    public static int convertePixelemDP(Context context, float pixels) throws Exception{
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, context.getResources().getDisplayMetrics()));
    }

    /**
     * Only views whose tag contains sTipoApp are changed. The background must be a
     * StateListDrawable whose states are GradientDrawable, or the casts throw. The loop stops at
     * the first index with no drawable, and each state gets the store color as fill and as a 2 dp
     * stroke.
     */
    public static void trocaStatesBotoes(Context context, View view, String sTipoApp, LojaPersonalizacao personalizacao) throws Exception{
        if (Apoio.verificaPersonalizacaoTag(view, sTipoApp)) {
            StateListDrawable stdStateList = (StateListDrawable) view.getBackground();
            for(int iCont = 0; stdStateList.getStateDrawable(iCont) != null; iCont++){
                GradientDrawable gdFundo = (GradientDrawable) stdStateList.getStateDrawable(iCont);
                gdFundo.setColor(Color.parseColor(personalizacao.sDsCorApp));                                                                                           //Backgound dos botões.
                gdFundo.setStroke(Apoio.convertePixelemDP(context, 2), Color.parseColor(personalizacao.sDsCorApp));        //Borda dos botões.
            }
        }
    }

    /**
     * Does nothing unless a store with personalization enabled is saved and the button's tag
     * contains "buttonCorApp". Text takes sDsCorAppTexto, and the background is filtered with
     * sDsCorApp.
     */
    public static void realizaPersonalizacaoBotoes(Context context, Button btnPrincipal) throws Exception {
        Loja loja = retornaDadosLoja(context);
        if ((loja != null) && (loja.personalizacao != null) && (loja.personalizacao.iFlPersonalizarAutoatend == 1)) { //Verificar se está habilitado a personalização.
            if (Apoio.verificaPersonalizacaoTag(btnPrincipal, "buttonCorApp")) {
                btnPrincipal.setTextColor(Color.parseColor(loja.personalizacao.sDsCorAppTexto));
                btnPrincipal.getBackground().setColorFilter(Color.parseColor(loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static void trocaCorIconeMenu(MenuItem item, int color) {
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            // Para não aplicar o mesmo filtro em outras partes.
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
    //******************************************FUNÇÕES GERAIS APP PERSONALIZADO.******************************************//

    //******************************************FUNÇÕES MONTAGEM VALORES.******************************************//
    public static double converteNumeroFormatadoParaDouble(Context context, String sNumeroFormatado) throws Exception {
        // The order matters: thousands separators are stripped before the decimal comma becomes a
        // point. With ponto as "." and virgula as ",", "R$ 1.234,56" ends as "1234.56". Text that
        // still fails to parse goes to tryParse with 0.0 as its default.
        String valorSemRepresentacao = sNumeroFormatado.replaceAll("[\\s\\u00A0]", ""); //Retirar todos os espaços (também o não separável do formato pt-BR).
        valorSemRepresentacao = valorSemRepresentacao.replace(context.getString(R.string.tipo_moeda), ""); //Ex: R$ ou RS.
        valorSemRepresentacao = valorSemRepresentacao.replace(context.getString(R.string.ponto), "");
        valorSemRepresentacao = valorSemRepresentacao.replace(context.getString(R.string.virgula), context.getString(R.string.ponto));

        return tryParse(valorSemRepresentacao, 0.0d);
    }
    //******************************************FUNÇÕES MONTAGEM VALORES.******************************************//

    //******************************************FUNÇÕES VALIDAÇÃO DATA.******************************************//
    public static boolean dataValida(String dataHora) throws Exception {
        try {
            // setLenient(false) makes out-of-range parts, such as day 31 in a 30-day month, throw
            // ParseException instead of rolling into the next month. The input is trimmed first.
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            formato.setLenient(false);
            formato.parse(dataHora.trim());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean validaDataNascimento(String data) throws Exception {
        // This parser keeps the default lenient mode, so out-of-range days roll over rather than
        // fail. Only unparseable text returns false, and a parsed date after now is rejected as a
        // birth date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date novaData = null;
        try {
            novaData = sdf.parse(data);
        } catch (ParseException e) {
            return false;
        }
        return !novaData.after(new Date());
    }
    //******************************************FUNÇÕES VALIDAÇÃO DATA.******************************************//

    public static void executaURL(Context context, String url){
        // No chooser or fallback is used; if nothing can open the URI, startActivity throws
        // ActivityNotFoundException to the caller.
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
