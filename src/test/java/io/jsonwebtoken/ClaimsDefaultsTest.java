/*
 * Checks each $default$ helper in Claims$_CC. Given a Claims and a value, each helper must call
 * the Claims method named after the prefix once with that value and return whatever that call
 * returns. A recording proxy acts as the Claims, and a second proxy is its fixed answer.
 */
package io.jsonwebtoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClaimsDefaultsTest {

    @Test
    public void eachDefaultHandsItsValueToTheSetterAndReturnsItsAnswer() throws Exception {
        List<String> calls = new ArrayList<>();
        Claims answer = (Claims) Proxy.newProxyInstance(Claims.class.getClassLoader(),
                new Class<?>[]{Claims.class}, (proxy, method, args) -> null);
        Claims claims = (Claims) Proxy.newProxyInstance(Claims.class.getClassLoader(),
                new Class<?>[]{Claims.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + "=" + args[0]);
                    return answer;
                });

        int checked = 0;
        for (Method helper : Claims$_CC.class.getDeclaredMethods()) {
            if (!helper.getName().startsWith("$default$")) {
                continue;
            }
            String setter = helper.getName().substring("$default$".length());
            // Date parameters get a Date and the others a string, each made distinct by the
            // counter.
            Object value = helper.getParameterTypes()[1] == Date.class ? new Date(1000L * checked) : "v" + checked;
            calls.clear();
            assertSame(setter, answer, helper.invoke(null, claims, value));
            assertEquals(List.of(setter + "=" + value), calls);
            checked++;
        }
        // Requiring seven helpers means the filter cannot pass by matching none.
        assertEquals(7, checked);
    }
}
