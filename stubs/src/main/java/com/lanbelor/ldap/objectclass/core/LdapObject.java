package com.lanbelor.ldap.objectclass.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;

/**
 * Stand-in for the LDAP library's base of its object-class types: an entry's DN and its
 * attributes (JNDI), read and written by attribute name. Unset values read as empty arrays.
 */
public abstract class LdapObject {

    private String dn;
    private final Attributes attributes;

    protected LdapObject(String dn, Attributes attributes) {
        this.dn = dn;
        this.attributes = attributes;
    }

    public String getDN() {
        return dn;
    }

    public void setDN(String dn) {
        this.dn = dn;
    }

    /**
     * @return the entry's attributes themselves, not a copy
     */
    public Attributes getLdapAttributes() {
        return attributes;
    }

    /**
     * @return the values as strings (binary values decoded as UTF-8), empty when unset
     */
    protected String[] getValues(String id) {
        return values(attributes.get(id));
    }

    /**
     * @return the first value, or null when unset
     */
    protected String getValue(String id) {
        String[] values = getValues(id);
        return values.length == 0 ? null : values[0];
    }

    /**
     * @return the values as bytes (string values encoded as UTF-8), empty when unset
     */
    protected byte[][] getBinaryValues(String id) {
        Object[] values = rawValues(attributes.get(id));
        byte[][] bytes = new byte[values.length][];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = values[i] instanceof byte[] ? (byte[]) values[i] : values[i].toString().getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    /**
     * Replaces the values; null or no values removes the attribute.
     */
    protected void setValues(String id, Object[] values) {
        if (values == null || values.length == 0) {
            attributes.remove(id);
        } else {
            attributes.put(attribute(id, values));
        }
    }

    /**
     * @return the attribute's values as strings, empty for null
     */
    protected static String[] values(Attribute attribute) {
        Object[] values = rawValues(attribute);
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = values[i] instanceof byte[] ? new String((byte[]) values[i], StandardCharsets.UTF_8) : values[i].toString();
        }
        return strings;
    }

    /**
     * @return an attribute with the values (none for null)
     */
    protected static Attribute attribute(String id, Object[] values) {
        Attribute attribute = new BasicAttribute(id);
        for (int i = 0; values != null && i < values.length; i++) {
            attribute.add(values[i]);
        }
        return attribute;
    }

    private static Object[] rawValues(Attribute attribute) {
        if (attribute == null) {
            return new Object[0];
        }
        Object[] values = new Object[attribute.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = attribute.get(i);
            }
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Adds the value unless the attribute holds it already.
     */
    protected void addValue(String id, Object value) {
        Attribute attribute = attributes.get(id);
        if (attribute == null) {
            attributes.put(id, value);
        } else if (!attribute.contains(value)) {
            attribute.add(value);
        }
    }

    /**
     * Encodes passwords for the userPassword attribute: "plain" (or no encoding) keeps them, "md5"
     * gives "{MD5}" and the Base64 of the MD5 digest. A value that already names its scheme
     * ("{...}") is kept as it is.
     */
    protected static String[] encodePasswords(String[] passwords, String encoding) {
        String[] encoded = new String[passwords.length];
        for (int i = 0; i < passwords.length; i++) {
            String password = passwords[i];
            if (encoding == null || encoding.equalsIgnoreCase("plain") || (password.startsWith("{") && password.indexOf('}') > 1)) {
                encoded[i] = password;
            } else if (!encoding.equalsIgnoreCase("md5")) {
                throw new IllegalArgumentException("Unknown password encoding " + encoding);
            } else {
                try {
                    byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
                    encoded[i] = "{MD5}" + Base64.getEncoder().encodeToString(digest);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return encoded;
    }
}
