/*
 * Static helpers that each take a Claims instance and one value, pass the value to that instance's
 * matching setter, and return the setter's result typed as ClaimsMutator; nothing is stored
 * between calls.
 */
package io.jsonwebtoken;

import java.util.Date;

public final class Claims$_CC {

    /**
     * Calling any of these helpers with a null c throws NullPointerException before a setter runs.
     */
    public static ClaimsMutator $default$setAudience(Claims c, String aud) {
        return c.setAudience(aud);
    }

    public static ClaimsMutator $default$setExpiration(Claims c, Date d) {
        return c.setExpiration(d);

    }

    public static ClaimsMutator $default$setId(Claims c, String id) {
        return c.setId(id);
    }

    public static ClaimsMutator $default$setIssuedAt(Claims c, Date d){
        return c.setIssuedAt(d);
    }

    public static ClaimsMutator $default$setIssuer(Claims c, String iss) {
        return c.setIssuer(iss);
    }

    public static ClaimsMutator $default$setNotBefore(Claims c, Date d) {
        return c.setNotBefore(d);
    }

    /**
     * The result is whatever c.setSubject returns, so chaining continues on that object.
     */
    public static ClaimsMutator $default$setSubject(Claims c, String sub) {
        return c.setSubject(sub);
    }
}
