package bribeLio;

import gui.MainWindow;

import java.util.Iterator;
import java.util.LinkedList;

/** Registry of opinions by name.
 * 	If an entry is not found ==> RuntimeException
 * 	Adds pushing ability of updates and dependent connection via Main / Copy.
 */
public class OpinionRegistry {
	/**
	 * Shared by the whole program. Every lookup is a linear scan in registration order.
	 */
	private static LinkedList<Entry> opinions = new LinkedList<Entry>();
	/** Registers a new entry unless the name exists or is "result". */
		public static void register(final SLObject reg) {
		// Duplicate names are ignored silently, and "result" is reserved in any letter case.
		if (existsEntryByName(reg.formula.toString()) || reg.formula.toString().equalsIgnoreCase("result")) return;
		opinions.add(new Entry(reg));
	}
		
		/**
		 * Yields each entry's main. remove drops the whole entry, copies included.
		 */
		public static Iterator<SLObject> iterator() {
			return new Iterator<SLObject>() {
				Iterator<Entry> entries = opinions.iterator();

				@Override
				public void remove() {
					entries.remove();
				}
				@Override
				public SLObject next() {
					return entries.next().getMain();
				}

				@Override
				public boolean hasNext() {
					return entries.hasNext();
				} };
		}
		public static void pushUpdatesOf(final String name) {		
			getEntryByName(name).pushUpdateToDependencies();
		}
		/** Registers a copy that receives the updates of the named entry. */
		public static void registerCopy(final SLObject reg, final String name) {
			getEntryByName(name).add(reg);
		}
		public static boolean isCopy(final SLObject reg) {
			return mainInUse(reg);
		}
		/** Replaces the main object of the named entry. */
		public static void registerMain(final SLObject reg, final String name) {
			getEntryByName(name).setMain(reg);
			
		}
		
		/**
		 * Matches the main's toString against name, and throws when nothing matches.
		 */
		private static Entry getEntryByName(final String name) {
			for (final Entry e : opinions) {
				if (e.main.toString().equals(name))
					return e;
			}
			throw new RuntimeException("No entry found named " + name);
		}
		
		private static boolean existsEntryByName(final String name) {
			for (final Entry e : opinions) {
				if (e.main.toString().equals(name))
					return true;
			}
			return false;
		}
		
		/**
		 * Throws when reg's formula names no entry.
		 */
		private static boolean mainInUse(final SLObject reg) {
			final SLObject m = getEntryByName(reg.formula.toString()).getMain();
			return MainWindow.mainWindow.contains(m);
		}
	
	private static class Entry {
		private SLObject main;
		private LinkedList<SLObject> dependencies = new LinkedList<SLObject>();
		
		public Entry(final SLObject reg) {
			main = reg;
		}
		public void setMain(final SLObject reg) {
			main = reg;
		}
		
		public void add(final SLObject dep) {
			dependencies.add(dep);
		}
		
		public SLObject getMain() {
			return main;
		}
		/** Pushes the main opinion to every copy still contained in its parent;
		 * 	copies no longer contained are dropped.
		 */
		public void pushUpdateToDependencies() {
			for (final Iterator<SLObject> dep = dependencies.iterator(); dep.hasNext();) {
				final SLObject ob = dep.next();
				// Removing through the iterator avoids ConcurrentModificationException during the
				// loop.
				if (ob.parent.contains(ob))
					ob.pushOpinion(main.opinion);
				else
					dep.remove();
			}
		}
	}
}
