/*
 * Base class holding a context; idMG and idTW start at 0.
 */
package pl.quanelio.magazyn;

import android.content.Context;

public class DokMagazynoweLoadData
{
	Context ctx;
	long idMG;
	long idTW;
	
	public DokMagazynoweLoadData(Context _ctx)
	{
		ctx= _ctx;
	}
}
