/*
 * Loads country names for a language through a proxy AppContext and checks their order, the
 * optional unspecified entry and the lookup by code.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class CountryNamesTest {

    private static CountryNames load(final String language, boolean withUnspecified) {
        // The dynamic proxy answers getLanguage with the requested language and every other method
        // with null.
        AppContext context = (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(),
                new Class<?>[] {AppContext.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getLanguage") ? language : null;
                    }
                });
        CountryNames names = new CountryNames();
        names.load(context, withUnspecified);
        return names;
    }

    @Test
    public void namesFollowTheLanguageSortedByName() {
        CountryNames names = load("es", true);
        assertEquals("-SIN ESPECIFICAR-", names.entries.get(0).name);
        assertEquals("", names.entries.get(0).code);
        // Entries after the unspecified one are sorted by their localized name, so DE sorts ahead
        // of Angola in Spanish.
        assertEquals("DE", names.entries.get(1).code);
        assertEquals("Angola", names.entries.get(2).name);
        assertEquals("Reino Unido", names.nameOf("GB"));
        // The table has 35 countries, plus the unspecified entry when asked for, giving 36 here
        // and 35 for Portuguese.
        assertEquals(36, names.entries.size());

        names = load("pt", false);
        assertEquals("Alemanha", names.entries.get(0).name);
        assertEquals("Estados Unidos", names.nameOf("US"));
        assertEquals(35, names.entries.size());
    }

    @Test
    public void unknownCodeIsItsOwnName() {
        // A code missing from the table is returned unchanged as its own name.
        assertEquals("XX", load("en", false).nameOf("XX"));
        assertEquals("-UNSPECIFIED-", load("en", true).nameOf(""));
    }
}
