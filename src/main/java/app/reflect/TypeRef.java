/*
 * Wraps a reflected type as a value object suited to map keys, canonicalising it and deriving its
 * raw class through Gson's type helpers.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Wraps a java.lang.reflect.Type in canonical form. Equality uses $Gson$Types.equals, and the
 * hash is cached once at construction.
 */
public class TypeRef {

    /**
     * The canonical form, not the caller's instance; equals and toString both use it.
     */
    final Type type;
    final int hash;
    /**
     * Raw class of the type, e.g. List for List<String>.
     */
    final Class rawType;

    /**
     * A null type makes checkNotNull throw before anything is assigned.
     */
    TypeRef(Type type){
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        rawType = $Gson$Types.getRawType(this.type);
        hash = this.type.hashCode();
    }

    public static TypeRef of(Class cls) {
        return new TypeRef(cls);
    }

    public static TypeRef of(Type tp) {
        return new TypeRef(tp);
    }

    public final Class getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof TypeRef && $Gson$Types.equals(type, ((TypeRef) obj).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }

}
