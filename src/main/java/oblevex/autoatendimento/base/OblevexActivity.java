/*
 * Base class for the app's activities. onCreate runs the subclass hooks obtemParametros,
 * iniciaControles, carregaDados and definirSharedElements in that order. onResume then walks the
 * whole view tree from the window's decor view: it applies the montmedio font and, when the
 * store's customization is switched on, the store colors. The colors come from personalization
 * tags on each view, read through Apoio.verificaPersonalizacaoTag, and from the color strings in
 * LojaPersonalizacao. Errors in either lifecycle step, and in callbacks routed through
 * comunicaGeral, are written to the error log and shown in a standard alert instead of
 * propagating.
 */
package oblevex.autoatendimento.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.LojaPersonalizacao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.TypefaceUtil;
import oblevex.java.Oblevex;

public abstract class OblevexActivity extends AppCompatActivity implements IComunicacaoGeral
{
    /**
     * Método que verifica se foi passado alguma activity e quais são os parâmetros necessários
     */
    public void obtemParametros() throws Exception
    {
        //Nessa parte verificamos se foi chamado por outra tela e obtemos os parâmetros que são necessários para ambos
    }

    /**
     * Inicia os controles visuais e lógicos da tela.
     */
    public abstract void iniciaControles() throws Exception;

    /**
     * Método que chama fluxo de carregamento dos dados que devem aparecer na tela
     */
    public abstract void carregaDados() throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // One try covers all four hooks, so an exception in any of them skips the rest. For
        // example, a failure in iniciaControles means carregaDados and definirSharedElements never
        // run for this creation.
        try
        {
            TypefaceUtil.trocaFonteControlesTela(OblevexActivity.this, "SERIF", R.font.montmedio);
            // setDefaultNightMode is a process-wide AppCompat setting, so forcing MODE_NIGHT_NO
            // here keeps every screen of the app in the light theme whatever the system setting
            // is.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            //Método que verifica se foi passado alguma activity e quais são os parâmetros necessários
            obtemParametros();

            //Inicia os controles visuais e lógicos da tela.
            iniciaControles();

            carregaDados();

            definirSharedElements();
        }
        catch (Exception e)
        {
            // Logging happens before the dialog is built, so the error entry is written even if
            // opening the alert fails.
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(OblevexActivity.this), Apoio.getArqErr());
            new AlertaPadrao(OblevexActivity.this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Método que é chamado sempre que a activity é criada como também ao voltar para esta, permitindo que você atualize dados da mesma desde que esses dados estejam em forma de método
     */
    @Override
    protected void onResume()
    {
        // Runs after onCreate on first start and again each time the activity comes back to the
        // foreground. Views created or changed by the hooks therefore get the font and store
        // colors applied again every time.
        super.onResume();
        try
        {
            //Ao iniciar a activity verificamos todos os campos TextView e definimos a fonte
            defineFonteActivity((ViewGroup) getWindow().getDecorView());
            //Aplica a personalização da loja, se estiver ativa
            iniciaPersonalizacao();
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(OblevexActivity.this), Apoio.getArqErr());
            new AlertaPadrao(OblevexActivity.this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }

    }

    /**
     * Método que define elementos compartilhados entre activities
     */
    public void definirSharedElements() throws Exception
    {
    }

    /**
     * Método que é chamado pelo Fragment para indicar que houve um retorno
     */
    public void onReceiveData(Class clsOrigem, int comando, boolean sucesso, Object... params)
    {
    }

    /**
     * Método que realiza o INSERT de Fragmento na tela, recebendo como parâmetro o Fragment que será inserido e o ID do container que terá o fragmento inserido.
     */
    public void adicionarFragmento(int idFrame, Fragment fragment) throws Exception
    {
        // replace removes whatever fragment is currently in idFrame before adding the new one.
        // commit only schedules the transaction, so the fragment is not attached yet when this
        // method returns.
        getSupportFragmentManager().beginTransaction().replace(idFrame, fragment).commit();
    }

    //Repassa os dados recebidos para onReceiveData, tratando os erros
    @Override
    public final void comunicaGeral(Class clsOrigem, int comando, boolean sucesso, Object... params)
    {
        // comunicaGeral is final, so subclasses react by overriding onReceiveData. Because
        // onReceiveData declares no checked exceptions, only runtime exceptions reach this catch,
        // which logs them and shows the alert instead of letting them reach the caller.
        try
        {
            onReceiveData(clsOrigem, comando, sucesso, params);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(OblevexActivity.this), Apoio.getArqErr());
            new AlertaPadrao(OblevexActivity.this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    private void defineFonteActivity(ViewGroup layout) throws Exception
    {
        // Depth-first walk. Every TextView, including Buttons and other TextView subclasses, gets
        // the montmedio font. Any other ViewGroup is descended into, and plain views are left
        // alone.
        int i = 0, count = layout.getChildCount();
        View view;
        for (i = 0; i < count; i++)
        {
            view = layout.getChildAt(i);
            if (view instanceof TextView)
            {
                TextView tView = (TextView) view;
                // Reading isBold and isItalic from the current typeface carries over the style
                // declared in the layout, so a bold title stays bold after the font swap.
                Apoio.setaFonte(this, tView, R.font.montmedio, tView.getTypeface().isBold(), tView.getTypeface().isItalic());
            }
            else if (view instanceof ViewGroup)
            {
                defineFonteActivity((ViewGroup) view);
            }
        }
    }

    //Método que define a cor que deve aparecer em todos os componentes da tela
    public void definePersonalizacaoActivity(ViewGroup layout, LojaPersonalizacao lojaPersonalizacao) throws Exception
    {
        try
        {
            // If Color.parseColor cannot parse any color string it throws, and that stops the
            // whole walk. The exception goes up through iniciaPersonalizacao to the catch in
            // onResume.
            int i = 0, count = layout.getChildCount();
            View view;
            for (i = 0; i < count; i++)
            {
                view = layout.getChildAt(i);
                //Troca a cor de fundo das views marcadas com as tags de personalização
                trocaCoresApp(view, lojaPersonalizacao);

                // Each child first gets the background handling in trocaCoresApp, then exactly one
                // type branch below, so branch order matters. Toolbar, TabLayout,
                // BottomNavigationView and TextInputLayout are ViewGroups but are matched first,
                // so their own children are never visited by this walk. The TextInputLayout branch
                // tints the password toggle with sDsCorApp without any tag check.
                if (view instanceof Toolbar)
                {
                    Toolbar toolbar = (Toolbar) view;
                    //TROCA A COR DO TÍTULO COM A COR DO APP
                    if (Apoio.verificaPersonalizacaoTag(view, "toolbarCorApp"))
                    {
                        ((Toolbar) view).setTitleTextColor(Color.parseColor(lojaPersonalizacao.sDsCorApp));
                        // A toolbar tagged with a color tag gets Apoio.carregaToolbarVoltar unless
                        // it also carries toolbarSemVoltar. Toolbars with neither color tag are
                        // left untouched here.
                        if (!Apoio.verificaPersonalizacaoTag(view, "toolbarSemVoltar"))
                        {
                            Apoio.carregaToolbarVoltar(toolbar, this);
                        }
                    }
                    else if (Apoio.verificaPersonalizacaoTag(view, "toolbarCorTransparenteInicio"))
                    {
                        //TROCA A COR DO TÍTULO COM A PRIMEIRA FASE DE COR DA LOJA
                        if (lojaPersonalizacao.sDsCorTransparenteInicio != null && !lojaPersonalizacao.sDsCorTransparenteInicio.equals(""))
                        {
                            ((Toolbar) view).setTitleTextColor(Color.parseColor(lojaPersonalizacao.sDsCorTransparenteInicio));
                        }
                        else
                        {
                            ((Toolbar) view).setTitleTextColor(getResources().getColor(R.color.cor_app_texto));
                        }

                        // The title color falls back to R.color.cor_app_texto when the store's
                        // transparent-start color is null or empty. The back rule is the same as
                        // for toolbarCorApp.
                        if (!Apoio.verificaPersonalizacaoTag(view, "toolbarSemVoltar"))
                        {
                            Apoio.carregaToolbarVoltar(toolbar, this);
                        }
                    }
                }
                else if (view instanceof Button)
                {
                    Button btn = (Button) view;
                    if (Apoio.verificaPersonalizacaoTag(view, "buttonCorApp"))
                    {
                        // Both paths set the text to sDsCorAppTexto. From Android Q the background
                        // is handed to Apoio.trocaStatesBotoes with the tag name. Older versions
                        // tint the current background with an SRC_ATOP color filter in sDsCorApp.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            btn.setTextColor(Color.parseColor(lojaPersonalizacao.sDsCorAppTexto));
                            Apoio.trocaStatesBotoes(getApplicationContext(), view, "buttonCorApp", lojaPersonalizacao);
                        }
                        else
                        {
                            btn.setTextColor(Color.parseColor(lojaPersonalizacao.sDsCorAppTexto));
                            ((Button) btn).getBackground().setColorFilter(Color.parseColor(lojaPersonalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
                        }
                    }

                    // buttonCorApp and buttonCorTransparenteInicio are checked independently. A
                    // button with both tags ends with the transparent style, because this block
                    // runs second and replaces the background and text color.
                    if (Apoio.verificaPersonalizacaoTag(view, "buttonCorTransparenteInicio"))
                    {
                        if (lojaPersonalizacao.sDsCorTransparenteInicio != null && !lojaPersonalizacao.sDsCorTransparenteInicio.equals(""))
                        {
                            btn.setBackground(getResources().getDrawable(R.drawable.botao_transparente));
                            // The botao_transparente drawable is wrapped with DrawableCompat so
                            // setTint works across API levels, and the wrapped drawable is set
                            // back as the background. The text takes the same color as the tint.
                            Drawable wrappedDrawable = DrawableCompat.wrap(btn.getBackground());
                            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(lojaPersonalizacao.sDsCorTransparenteInicio));
                            btn.setBackground(wrappedDrawable);
                            btn.setTextColor(Color.parseColor(lojaPersonalizacao.sDsCorTransparenteInicio));
                        }
                        else
                        {
                            // With no transparent-start color the button gets botao_transparente
                            // untinted and keeps its current text color.
                            btn.setBackground(getResources().getDrawable(R.drawable.botao_transparente));
                        }
                    }
                }
                else if (view instanceof TextView)
                {
                    TextView txtView = (TextView) view;
                    // If a TextView carries both tagCorApp and tagCorAppTexto, the second call
                    // wins and the text ends in sDsCorAppTexto.
                    if (Apoio.verificaPersonalizacaoTag(view, "tagCorApp")) {
                        ((TextView) view).setTextColor(Color.parseColor(lojaPersonalizacao.sDsCorApp));
                    }
                    if (Apoio.verificaPersonalizacaoTag(view, "tagCorAppTexto")) {
                        ((TextView) view).setTextColor(Color.parseColor(lojaPersonalizacao.sDsCorAppTexto));
                    }

                    // Checked last, so it overrides the two tags above. It falls back to
                    // R.color.cor_app_texto when the store has no transparent-start color (null or
                    // empty).
                    if (Apoio.verificaPersonalizacaoTag(view, "tagCorTransparenteInicio")) {
                        if (lojaPersonalizacao.sDsCorTransparenteInicio != null && !lojaPersonalizacao.sDsCorTransparenteInicio.equals(""))
                        {
                            ((TextView) view).setTextColor(Color.parseColor(lojaPersonalizacao.sDsCorTransparenteInicio));
                        }
                        else
                        {
                            ((TextView) view).setTextColor(getResources().getColor(R.color.cor_app_texto));
                        }
                    }
                }
                else if (view instanceof FloatingActionButton)
                {
                    ((FloatingActionButton) view).setColorFilter(Color.parseColor(lojaPersonalizacao.sDsCorAppTexto));
                    // Every FloatingActionButton is recolored with no tag check: the icon gets a
                    // color filter of sDsCorAppTexto and the background tint becomes sDsCorApp.
                    // This branch sits before ImageView because a FloatingActionButton would
                    // otherwise match there.
                    ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(Color.parseColor(lojaPersonalizacao.sDsCorApp)));
                }
                else if (view instanceof ImageView)
                {
                    ImageView img = (ImageView) view;
                    // imgCorApp and imgCorAppTexto both set the color filter, so with both tags
                    // the later one wins. imgLoja and imgLojaBranco load the store image through
                    // Apoio.obtemImagemlojaPasta, passing false and true respectively.
                    if (Apoio.verificaPersonalizacaoTag(view, "imgCorApp")) {
                        ((ImageView) view).setColorFilter(Color.parseColor(lojaPersonalizacao.sDsCorApp));
                    }
                    if (Apoio.verificaPersonalizacaoTag(view, "imgCorAppTexto")) {
                        ((ImageView) view).setColorFilter(Color.parseColor(lojaPersonalizacao.sDsCorAppTexto));
                    }
                    if (Apoio.verificaPersonalizacaoTag(view, "imgLoja")) {
                        if (Apoio.verificaPersonalizacaoTag(img, "imgLoja")) {
                            Apoio.obtemImagemlojaPasta(this, img, false);
                        }
                    }
                    if (Apoio.verificaPersonalizacaoTag(view, "imgLojaBranco")) {
                        if (Apoio.verificaPersonalizacaoTag(img, "imgLojaBranco")) {
                            Apoio.obtemImagemlojaPasta(this, img, true);
                        }
                    }
                    if (Apoio.verificaPersonalizacaoTag(view, "imgCorTransparenteInicio")) {
                        if (lojaPersonalizacao.sDsCorTransparenteInicio != null && !lojaPersonalizacao.sDsCorTransparenteInicio.equals(""))
                        {
                            img.setColorFilter(Color.parseColor(lojaPersonalizacao.sDsCorTransparenteInicio));
                        }
                        else
                        {
                            // Clearing the filter also removes any tint set by the earlier tags,
                            // so an empty transparent-start color leaves the image in its own
                            // colors.
                            img.clearColorFilter();
                        }
                    }
                }
                else if (view instanceof TabLayout)
                {
                    // The indicator and both the normal and the selected tab text all use
                    // sDsCorApp, so selected and unselected tabs differ only by the indicator.
                    if (Apoio.verificaPersonalizacaoTag(view, "tablayoutCorApp"))
                    {
                        ((TabLayout) view).setSelectedTabIndicatorColor(Color.parseColor(lojaPersonalizacao.sDsCorApp));
                        ((TabLayout) view).setTabTextColors(Color.parseColor(lojaPersonalizacao.sDsCorApp),Color.parseColor(lojaPersonalizacao.sDsCorApp));
                    }
                }
                else if (view instanceof BottomNavigationView)
                {
                    // The background takes sDsCorApp, and icon and label tints become single-color
                    // lists of sDsCorAppTexto, so checked and unchecked items share one color.
                    if (Apoio.verificaPersonalizacaoTag(view, "bottomnavigationCorApp"))
                    {
                        ((BottomNavigationView) view).setBackgroundColor(Color.parseColor(lojaPersonalizacao.sDsCorApp));
                        ((BottomNavigationView) view).setItemIconTintList(ColorStateList.valueOf(Color.parseColor(lojaPersonalizacao.sDsCorAppTexto)));
                        ((BottomNavigationView) view).setItemTextColor(ColorStateList.valueOf(Color.parseColor(lojaPersonalizacao.sDsCorAppTexto)));
                    }
                }
                else if (view instanceof TextInputLayout)
                {

                    ((TextInputLayout) view).setPasswordVisibilityToggleTintList(ColorStateList.valueOf(Color.parseColor(lojaPersonalizacao.sDsCorApp)));
                }
                else if (view instanceof ViewGroup)
                {
                    // Any other ViewGroup is descended into with the same settings. Leaf views
                    // that match none of the types only get the background handling from
                    // trocaCoresApp.
                    definePersonalizacaoActivity((ViewGroup) view, lojaPersonalizacao);
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    // Método que altera a cor de fundo das views marcadas com as tags de personalização
    private void trocaCoresApp(View view, LojaPersonalizacao lojaPersonalizacao) throws Exception
    {
        try
        {
            // Solid ColorDrawable backgrounds are replaced directly: viewCorApp sets sDsCorApp and
            // viewCorAppCarrinho sets sDsCorCarrinho, and the second wins if both tags are
            // present. Other background types, or no background, are skipped except for the
            // StateListDrawable case below.
            if (view.getBackground() instanceof ColorDrawable)
            {
                if (Apoio.verificaPersonalizacaoTag(view, "viewCorApp"))
                {
                    ((View) view).setBackgroundColor(Color.parseColor(lojaPersonalizacao.sDsCorApp));
                }
                if (Apoio.verificaPersonalizacaoTag(view, "viewCorAppCarrinho"))
                {
                    ((View) view).setBackgroundColor(Color.parseColor(lojaPersonalizacao.sDsCorCarrinho));
                }
            }
            else if (!(view instanceof Button) && view.getBackground() instanceof StateListDrawable)
            {
                // StateListDrawable backgrounds on non-Button views tagged viewCorApp go through
                // Apoio.trocaStatesBotoes from Android Q. On older versions they get an SRC_ATOP
                // color filter in sDsCorApp. Buttons are excluded because their own branch in
                // definePersonalizacaoActivity handles them.
                if (Apoio.verificaPersonalizacaoTag(view, "viewCorApp"))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        Apoio.trocaStatesBotoes(getApplicationContext(), view, "viewCorApp", lojaPersonalizacao);
                    }
                    else
                    {
                        ((View) view).getBackground().setColorFilter(Color.parseColor(lojaPersonalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Método que verifica se há dados da loja e se a personalização está ativa para aplicar as cores
     */
    public void iniciaPersonalizacao() throws Exception
    {
        // Nothing is recolored unless stored store data exists, has a personalizacao block, and
        // its iFlPersonalizarAutoatend equals 1. For example, a value of 0 leaves every view in
        // its layout colors, while the font swap in onResume still applies.
        Loja loja = Apoio.retornaDadosLoja(this);
        if (loja != null) {
            if (loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1) {
                definePersonalizacaoActivity((ViewGroup) getWindow().getDecorView(), loja.personalizacao);
            }
        }
    }

}
