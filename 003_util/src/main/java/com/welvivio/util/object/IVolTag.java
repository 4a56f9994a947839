package com.welvivio.util.object;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * An object carrying a volatile tag which can be cleared and later restored.
 */
public interface IVolTag {

	/**
	 * See IVolTag.
	 */
	Object getVolTag();
	
	/**
	 * See IVolTag. Always permitted to be set to null
	 * @param tag
	 */
	void setVolTag(Object tag);

	public interface IBackup {
		void restore();
	}

	public static class Backup implements IBackup {
		
		/**
		 * Clears the tag at construction and keeps the old one for restore; a weak reference lets
		 * the object be collected meanwhile.
		 */
		private class BackupOne implements IBackup {
			private Reference obj;
			private Object tag;
			private BackupOne(Object o) {
				if (o instanceof IVolTag) {
					this.obj = new WeakReference(o);
					this.tag = ((IVolTag)o).getVolTag();
					((IVolTag)o).setVolTag(null);
				}
				else this.obj = null;
			}
			public void restore() {
				if (this.obj!=null) {
					IVolTag o = (IVolTag)this.obj.get();
					// Does nothing when the object has been garbage collected.
					if (o!=null) o.setVolTag(tag);
				}
			}
		}
		private Collection snaps;
		
		/**
		 * Define as protected. Use Backup.clear(Object) or Backup.save(Object) instead
		 * @param target Must be a container if several IVolTag are to be reset
		 */
		protected Backup(Object target) {
			super();
			// The immutable EMPTY_LIST is safe to restore because the loop never reaches remove()
			// on it.
			if (target==null) this.snaps = Collections.EMPTY_LIST;
			else {
				this.snaps = new ArrayList();
				// Only one collection level is expanded; non-IVolTag elements give backups that do
				// nothing.
				if (target instanceof Collection) {
					Collection c = (Collection)target;
					for (Iterator it=c.iterator(); it.hasNext(); ) this.snaps.add(newBackup(it.next()));
				}
				else this.snaps.add(newBackup(target));
			}
		}
		
		protected IBackup newBackup(Object object) { return new BackupOne(object); }
		
		/**
		 * Clears the tags of target without keeping them
		 * @param target
		 */
		public static void clear(Object target) { new Backup(target); }
		
		/**
		 * Does not alter target if Backup.restore() is called
		 * @param target
		 * @return
		 */
		public static Backup save(Object target) { return new Backup(target); }
		
		/**
		 * Each snapshot is removed after restoring, so a second restore() does nothing.
		 */
		public void restore() {
			for (Iterator it=this.snaps.iterator(); it.hasNext(); ) {
				IBackup s = (IBackup)it.next();
				s.restore();
				it.remove();
			}
		}
	}
}
