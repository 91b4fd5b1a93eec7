// Stand-in for the familiars API (the mod that loads this one): holds several @FamiliarsDefinition on one method (one ability shared by several familiars).
package net.eltario.familiarsreimaginedapi.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface FamiliarsDefinitionContainer {
    FamiliarsDefinition[] value();
}
