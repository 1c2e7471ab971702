package com.tmed.nongwtcompliantdtoserialization;

import com.tmed.cldto.base.ClientDtoBase;
import com.tmed.cldto.base.creator.DtoGroupCreatorFacCl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Stand-in for the client DTO library's byte serialization of client DTOs (Java serialization).
 * Reading creates client DTOs only of registered DTO groups (see {@link DtoGroupCreatorFacCl});
 * a client DTO of an unregistered group fails with an InvalidClassException.
 */
public final class DtoBytealizer {

    private DtoBytealizer() {
    }

    public static byte[] toBytes(Object dto) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(dto);
        out.close();
        return bytes.toByteArray();
    }

    public static Object fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> cls = DtoGroupCreatorFacCl.getDtoClass(desc.getName());
                if (cls != null) {
                    return cls;
                }
                cls = super.resolveClass(desc);
                if (cls != ClientDtoBase.class && ClientDtoBase.class.isAssignableFrom(cls)) {
                    throw new InvalidClassException(desc.getName(), "no registered DTO group holds this client DTO");
                }
                return cls;
            }
        };
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
