/*
 * Script kinds, each with a file suffix; both kinds share "groovy", so the suffix alone does not
 * tell them apart.
 */
package io.github.evleria.easy.server.script.groovy.constant;

/**
 * 脚本类型
 */
public enum ScriptLang {
    GROOVY_CLASS("groovy"),
    GROOVY_DSL("groovy");
    private final String suffix;

    ScriptLang(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
