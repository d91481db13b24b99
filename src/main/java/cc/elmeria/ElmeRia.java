package cc.elmeria;

import cc.elmeria.cmd.Cc;
import cc.elmeria.cmd.Chat;
import cc.elmeria.cmd.Help;
import cc.elmeria.cmd.Homes;
import cc.elmeria.cmd.Info;
import cc.elmeria.cmd.Jail;
import cc.elmeria.cmd.Misc;
import cc.elmeria.cmd.Region;
import cc.elmeria.cmd.Staff;
import cc.elmeria.cmd.Teleport;
import cc.elmeria.cmd.Warps;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// The mod entry point: the loader constructs it once, and it wires up the handlers and commands
@Mod("elmeria")
public class ElmeRia {
	public ElmeRia() {
		NeoForge.EVENT_BUS.register(new Events());
		NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> {
			CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
			Cc.register(d);
			Chat.register(d);
			Help.register(d);
			Homes.register(d);
			Info.register(d);
			Jail.register(d);
			Misc.register(d);
			Region.register(d);
			Staff.register(d);
			Teleport.register(d);
			Warps.register(d);
		});
	}

	// The installed version from the jar manifest, "unknown" when not run from the built jar
	public static String version() {
		String v = ElmeRia.class.getPackage().getImplementationVersion();
		return v != null ? v : "unknown";
	}
}
