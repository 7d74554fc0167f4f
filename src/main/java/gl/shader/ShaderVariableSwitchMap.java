package gl.shader;

/**
 * Maps {@link ShaderProgram.VariableKind} constants to the case indices used by switches over them.
 */
public final class ShaderVariableSwitchMap {
    /**
     * Indexed by ordinal. A constant whose entry is left at zero has no case in the switch.
     */
    public static final int[] $SwitchMap$shader$ShaderProgram$VariableKind = new int[ShaderProgram.VariableKind.values().length];

    static {
        $SwitchMap$shader$ShaderProgram$VariableKind[ShaderProgram.VariableKind.ATTRIB.ordinal()] = 1;
        $SwitchMap$shader$ShaderProgram$VariableKind[ShaderProgram.VariableKind.UNIFORM.ordinal()] = 2;
    }
}
