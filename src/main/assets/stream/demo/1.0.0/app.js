document.title = "Offline demo";
