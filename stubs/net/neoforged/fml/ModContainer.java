// Stand-in for NeoForge's loader: the container it hands each mod; the mod uses nothing of it.
package net.neoforged.fml;

public class ModContainer {
}
