/*
 * Holds every user-facing message of the game in two parallel string arrays, one English and one
 * Swedish, where the same index means the same message in both. setLang points the shared current
 * reference at one array, and get reads from it by index. setLang must run before the first get,
 * because current starts as null and get would then throw a NullPointerException. Callers address
 * messages only by number, so an entry must never be inserted or moved in one array without the
 * same change in the other.
 */
package application;

public class Texts {
	
	/**
	 * English messages, 96 entries numbered 0 to 95, with the empty string at 95 closing the
	 * table. The markers every ten entries help locate an index; for example, index 22 is the
	 * illegal-move message. Leading spaces on the settings options and trailing spaces, as in the
	 * game number label, are part of the returned text.
	 */
	String[] english = { "Start a new game", //0
		"Quit game", 
		"Statistics", 
		"Settings", 
		"Help and about", 
		"End this nightmare", 
		"Error reading setup file ", 
		"Click Play button to start a new game", 
		"You are a winner!", 
		"You lose this game!", //9
		"You're pathetic!", 
		"OK - well done!",
		"Sorry - try again!",
		"Hmm - another loss, I'm afraid. Quit?",
		"Confirmation",
		"Closing program",	
		"Wanna save the game?",
		"Yes",
		"No",
		"Cancel", //19
		"Loading saved game...",
		"Cannot read saved game file!",
		"Not a legal move!",
		"Remove suit cards",
		"Suite completed!",
		"New game started",
		"Game settings",
		"Language:",
		"  Show moveable cards",
		"  Show target columns", //29
		"  Auto-remove card suits",
		"Sound effects",
		"  Activate",
		"Card decks",
		"Background",
		"Choose a card deck",
		"Cardbacks",
		"Choose cardbacks",
		"Choose background",
		"Click image to select", //39
		"Close",
		"When you don't have",
		"anything useful to do...", 
		"Help",
		"Scoring",
		"Last score:",
		"High score:",
		"In a row",
		"Winning streak:",
		"Losing streak:", //49
		"Present:",
		"Totals",
		"Wins:",
		"Losses:",
		"Win ratio:",
		"Trend",
		"Reset",
		" - new record!",
		"Reset puzzle",
		"Backward", //59
		"Mark state",
		"Return to mark",
		"Forward",
		"To last state",
		"Cards left:",
		"Score:",
		"Time:",
		"Game nr: ",
		"Want to discard your lousy record?",
		"Flips left:", //69
		"Go buy a lottery ticket!",
		"What incredible luck!!!",
		"Not exactly fast, are we?",
		"Nice going!",
		"That was soo good!",
		"Sheer luck!!!",
		"Get a life!!!",
		"Not too bad!", 
		"Piece of cake!", 
		"Why don't you quit now!", //79
		"Sorry, but you're a loser!", 
		"That was really lousy!", 
		"Consider this as time lost!", 
		"Hmmm, you know the rules?", 
		"You're a joke!", 
		"Bad luck, maybe?", 
		"Get a life!", 
		"My grandma plays better!", 
		"It's not that easy!", 
		"You'd better quit now!",	//89 
		"Your record sucks!",
		"Aren't you ashamed?",
		"Nothing to brag about!",
		"Click to remove cards",
		"Flip cards to bank",
		// 95
		""
	};
	
	/**
	 * Swedish counterpart of english, also 96 entries. Each position must hold the translation of
	 * the English entry at the same index, because get looks messages up only by position, not by
	 * key.
	 */
	String[] swedish = { "Starta ett nytt spel", //0
		"Avsluta spelet", 
		"Statistik", 
		"Inställningar", 
		"Hjälp och Om", 
		"Avsluta den här mardrömmen", 
		"Fel vid inläsning av config-filen ", 
		"Klicka på Spela-knappen för att starta ett nytt spel", 
		"Du är en vinnare!", 
		"Det här spelet förlorar du!", //9
		"Du är patetisk!", 
		"OK - bra gjort!",
		"Sorry - försök igen!",
		"Hmm - en ny förlust är jag rädd. Avsluta?",
		"Bekräftelse",
		"Avslutar programmet",			//15
		"Vill du spara spelet?",
		"Ja",
		"Nej",
		"Avbryt",						// 19
		"Laddar sparat spel...",		// 20
		"Kan inte läsa in sparat spel!", // 21
		"Felaktigt drag!",				// 22
		"Tag bort färdiga kort",		// 23
		"Sviten komplett!",				// 24
		"Nytt spel startat",			// 25
		"Spelet",						// 26
		"Språk:",						// 27
		"  Visa flyttbara kort",		// 28
		"  Visa mål-kolumner",			// 29
		"  Auto-borttag av sviter",		// 30
		"Ljudeffekter",					// 31
		"  Aktivera",					// 32
		"Spelkort",						// 33
		"Bakgrund",						// 34
		"Välj en kortlek",				// 35
		"Baksidor",						// 36
		"Välj baksida",					// 37
		"Välj bakgrund",				// 38
		"Klicka på bilden för att välja",	// 39
		"Stäng",						// 40
		"När du inte har",				// 41
		"något särskilt att göra...",	// 42
		"Hjälp",						// 43
		"Poäng",						// 44
		"Senaste:",						// 45
		"Högsta:",						// 46
		"I rad",						// 47
		"Vinster:",						// 48
		"Förluster:",					// 49
		"Senast:",						// 50	
		"Totalt",						// 51
		"Vinster:",						// 52
		"Förluster:",					// 53
		"Vinstandel:",					// 54
		"Trend",						// 55
		"Nollställ",					// 56
		" - rekord!",					// 57
		"Återställ pusslet",			// 58
		"Bakåt",						// 59
		"Markera läge",					// 60
		"Åter markerat läge",			// 61
		"Framåt",						// 62
		"Åter sista läge",				// 63
		"Kort kvar:",					// 64
		"Poäng:",						// 65
		"Tid:",							// 66
		"Spel nr: ",					// 67
		"Vill du rensa din usla historia?", // 68
		"Flips kvar:",					// 69
		"Köp en lott!",					// 70
		"Snacka om tur!!!",				// 71
		"Du är inte snabb, direkt",		// 72
		"Snyggt jobbat!",				// 73
		"Det där var såå bra!",			// 74
		"Ren tur!!!",					// 75
		"Skaffa ett liv!!!",			// 76
		"Inte så dåligt!",				// 77
		"Lätt som en plätt!",			// 78
		"Varför inte lägga av nu?",		// 79
		"Sorry, men du är en loser!",	// 80
		"Det där var riktigt uselt!",	// 81
		"Se det här som förlorad tid!",	// 82
		"Hmmm, kan du reglerna?",		// 83
		"Du är ett skämt!",				// 84
		"Ren otur, kanske?",			// 85
		"Skaffa ett liv!",				// 86
		"Min mormor spelar bättre!",	// 87
		"Inte så lätt - tydligen!",		// 88
		"Varför inte lägga av nu?",		// 89
		"Ditt rekord suger!",			// 90
		"Borde du inte skämmas?",		// 91
		"Inget att skryta om!",			// 92
		"Klicka för att ta bort kort",		// 93
		"Vänd tillbaka korten",			// 94
		// 95
		""
	};
	
	/**
	 * Array chosen by setLang. It refers to one of the two tables rather than a copy, and it stays
	 * null until setLang is first called.
	 */
	String[] current;
	
	public void setLang(int lang) { 
		// Only 0 selects English. Every other value, including negative or out-of-range codes,
		// falls through to Swedish, so setLang(1) and setLang(7) both give Swedish text.
		if (lang == 0) 
			current = english;
		else 
			current = swedish;
	}
	public String get(int index) {
		// Any index outside 0 to 95 throws ArrayIndexOutOfBoundsException. A string already
		// returned keeps its language when a later setLang switches tables.
		return current[index];
	}
}
