package oblevex.autoatendimento.fidelizacao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;


import java.lang.reflect.Method;
import java.time.Duration;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.util.Apoio;

/**
 * O que a cadeia de início (loja 1 do cliente 1) e um login deixariam nas preferências, e os gestos
 * do usuário nas listas.
 */
public class Sessao {

    /** Abre o app até FrmInicio, grava a sessão do usuário e abre a tela pedida por cima dela. */
    static Activity abre(Class<? extends Activity> tela, long lCdUsuario, Object... extras) throws Exception {
        Activity inicio = Hospedeiro.inicio();
        Hospedeiro.gravaLoja(inicio, 1, 0);
        UsuariosMobile usuario = new UsuariosMobile();
        usuario.lCdUsuario = lCdUsuario;
        Apoio.armazenaUsuario(inicio, usuario);
        Intent intent = new Intent(inicio, tela);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
        Activity aberta = Hospedeiro.abre(intent, inicio);
        Hospedeiro.aguardaTarefas(aberta);
        return aberta;
    }

    /** A loja como o servidor a tem. */
    static Loja loja(int iCdLoja) throws Exception {
        return Apoio.criaGsonPadrao().fromJson(Hospedeiro.servidor().loja(iCdLoja), Loja.class);
    }

    /** A linha da lista nessa posição, rolada até ela. */
    public static View item(RecyclerView lista, int iPosicao) {
        lista.scrollToPosition(iPosicao);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lista.findViewHolderForAdapterPosition(iPosicao).itemView;
    }

    /**
     * O dedo puxa a lista para baixo e solta (puxar para atualizar). O SwipeRefreshLayout chama o
     * listener no fim da animação do círculo (View.onAnimationEnd), que o Robolectric não entrega.
     */
    public static void puxa(ViewGroup swipe) throws Exception {
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1200; y += 30)
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method fimAnimacao = View.class.getDeclaredMethod("onAnimationEnd");
        fimAnimacao.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i) instanceof ImageView)
                fimAnimacao.invoke(swipe.getChildAt(i));
    }
}
