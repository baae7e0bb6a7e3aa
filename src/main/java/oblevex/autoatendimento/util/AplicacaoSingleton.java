package oblevex.autoatendimento.util;

import android.app.Application;
import android.content.Context;

/**
 * Classe que controla o ciclo de vida da Aplicação chamado a cada inicialização do programa
 *
 */
public class AplicacaoSingleton extends Application {

    private static AplicacaoSingleton aplicacaoInstance;
    private static Context context;

    /**
     * Na chamada do método, é carregado o contexto da aplicação e a sua instância estática
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Both static fields stay null until the platform calls onCreate, so getInstance and
        // getContext are only usable after that. The application context is stored so no activity
        // is held statically.
        aplicacaoInstance = this;
        setContext(getApplicationContext());
    }

    public static AplicacaoSingleton getInstance() {
        return aplicacaoInstance;
    }

    public static Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        AplicacaoSingleton.context = context;
    }
}
