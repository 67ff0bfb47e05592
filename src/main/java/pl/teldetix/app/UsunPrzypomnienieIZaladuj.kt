package pl.teldetix.app

suspend fun SzczegolyActivity.usunPrzypomnienieIZaladuj(p: PrzypomnienieDodatkowe) {
    ApiKlient.usunPrzypomnienieDodatkowe(this, wydarzenieId, p.id)
    // Reloads after the call whatever its result.
    zaladuj()
}
